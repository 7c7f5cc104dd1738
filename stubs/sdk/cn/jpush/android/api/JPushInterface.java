/*
 * Stand-in for the JPush client SDK's cn.jpush.android.api.JPushInterface (a push service).
 * It records the alias the app sets and answers alias calls through the callback with code 0,
 * posted on the main looper, as the push service does once the alias is set. Nothing leaves the
 * machine and no push arrives by itself: a test delivers one by sending the app's receiver an
 * Intent with the ACTION_ and EXTRA_ values below (the same strings as the receiver's
 * intent-filter in AndroidManifest.xml).
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static String sAlias;

	private JPushInterface() {
	}

	/** The SDK's own logging; nothing to log here. */
	public static void setDebugMode(boolean debug) {
	}

	/**
	 * Empty, whereas JPush's init starts its push service, so no registration broadcast arrives
	 * unless a test sends one.
	 */
	public static void init(Context context) {
	}

	public static void setPushNotificationBuilder(Integer id, BasicPushNotificationBuilder builder) {
	}

	/**
	 * Records the alias (null leaves it unchanged), then answers code 0 on the main looper.
	 */
	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		if (alias != null) {
			sAlias = alias;
		}
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// Always 0, whereas the JPush service may answer with a failure code such as
					// 6002.
					callback.gotResult(0, alias, tags);
				}
			});
		}
	}

	// ---- what was recorded, for tests ----

	/** The last alias set, or null. */
	public static String getLastAlias() {
		return sAlias;
	}
}
