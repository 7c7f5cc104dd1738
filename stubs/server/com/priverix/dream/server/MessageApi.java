/*
 * Part of the API server stand-in (see DreamServer): fans and follows lists, the message center, feedback and the about page.
 */
package com.priverix.dream.server;

class MessageApi {

	static void register(final DreamServer s) {
	}
}
