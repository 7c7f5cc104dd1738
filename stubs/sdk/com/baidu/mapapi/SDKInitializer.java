/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.SDKInitializer (native map engine set-up).
 * Only the call the app makes: initialize(Context). No map engine is loaded here; the location
 * stand-in (com.baidu.location.LocationClient) needs no set-up.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private SDKInitializer() {
	}

	/** The real SDK loads its native libraries and checks the API key here. */
	public static void initialize(Context context) {
	}
}
