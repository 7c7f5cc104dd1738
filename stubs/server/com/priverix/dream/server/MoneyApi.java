/*
 * Part of the API server stand-in (see DreamServer): dream money, bank cards, trade records, income, recharge and withdraw.
 */
package com.priverix.dream.server;

class MoneyApi {

	static void register(final DreamServer s) {
	}
}
