/*
 * An immutable holder for two values of independent types, both fixed when constructed.
 */
package com.priverix.dream;

/**
 * 键值对：Session 把每次改动作为一个 Pair 通知给 SessionManager
 */
public class Pair<F, S> {
	public final F first;
	public final S second;

	public Pair(F first, S second) {
		this.first = first;
		this.second = second;
	}
}
