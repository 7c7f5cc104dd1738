/*
 * Stand-in for Umeng analytics' com.umeng.analytics.MobclickAgent (page/session statistics sent
 * to the analytics service). Only the calls the app makes; nothing is collected or sent.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	private MobclickAgent() {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
