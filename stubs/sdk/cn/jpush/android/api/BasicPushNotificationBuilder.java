/*
 * Stand-in for the JPush client SDK's cn.jpush.android.api.BasicPushNotificationBuilder: the look
 * of the notifications JPush shows (status bar icon, flags, defaults). It only holds the values.
 */
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {
	public int statusBarDrawable;
	public int notificationFlags;
	public int notificationDefaults;

	public BasicPushNotificationBuilder(Context context) {
	}
}
