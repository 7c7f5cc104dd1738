/*
 * Part of the API server stand-in (see DreamServer): a user's own talent page, publishing talents and their picture uploads.
 */
package com.priverix.dream.server;

class TalentApi {

	static void register(final DreamServer s) {
	}
}
