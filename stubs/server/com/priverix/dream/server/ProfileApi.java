/*
 * Part of the API server stand-in (see DreamServer): the signed-in user's account page, profile and real-name verification.
 */
package com.priverix.dream.server;

class ProfileApi {

	static void register(final DreamServer s) {
	}
}
