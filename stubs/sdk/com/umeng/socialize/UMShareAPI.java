/*
 * Stand-in for Umeng share's com.umeng.socialize.UMShareAPI: activities hand it the results of
 * the share clients they started. No share client is started here, so there is nothing to route.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
	private static UMShareAPI sInstance;

	private UMShareAPI() {
	}

	public static synchronized UMShareAPI get(Context context) {
		if (sInstance == null) {
			sInstance = new UMShareAPI();
		}
		return sInstance;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
