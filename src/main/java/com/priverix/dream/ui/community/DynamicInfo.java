/*
 * Holds a single public background string that callers set and read directly.
 */
package com.priverix.dream.ui.community;

public class DynamicInfo {

	public String background;
}
