/*
 * Reports whether the device has an active, connected network.
 */
package com.priverix.dream.jpush;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 推送用的工具
 */
public class ExampleUtil {

	/**
	 * 网络是否已连接
	 */
	@SuppressWarnings("deprecation")
	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Returns false both when there is no active network and when it exists but is not
		// connected.
		return info != null && info.isConnected();
	}
}
