/*
 * Part of the API server stand-in (see DreamServer): the payment and escrow endpoints, a billing
 * stand-in. It answers unpaid and not set, returns the hosted page as HTML where the app shows one,
 * and moves no money. Only a test's own call on the server object may mark a pay password as set or
 * a card as bound.
 */
package com.priverix.dream.server;

class PayApi {

	static void register(final DreamServer s) {
	}
}
