/*
 * Static helpers shared across the app: toasts and logging, price formatting, screen metrics,
 * input checks, device and package queries, a per-row view cache and a verification-code
 * countdown. Two pieces of static state exist: lastClickTime for isFastDoubleClick, and the
 * sCodeEndTime/sCodeApp pair. wait sets that pair and Detection reads it, so a countdown survives
 * leaving and reopening a screen in the same application.
 */
package com.priverix.dream.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.solvidor.dream.R;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.regex.Pattern;

/**
 * 工具类
 */
public final class Utils {
	private static final String TAG = "dream";

	/** 微博客户端包名 */
	private static final String WEIBO_PACKAGE = "com.sina.weibo";

	/** 两次点击的最短间隔 */
	private static final long DOUBLE_CLICK_TIME = 500;
	/**
	 * -1 means no click has been recorded yet.
	 */
	private static long lastClickTime = -1;

	/** 验证码倒计时秒数 */
	private static final int COUNT_DOWN_SECONDS = 60;
	/** 倒计时结束的时刻（SystemClock.elapsedRealtime） */
	private static long sCodeEndTime = 0;
	/** 倒计时所属的应用实例 */
	private static Context sCodeApp;

	private Utils() {
	}

	// 显示自定义Toast消息
	public static void showCustomToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	// 显示自定义Toast消息
	public static void showCustomToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/** 调试日志 */
	public static void E(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	/** 警告日志 */
	public static void W(String msg) {
		Log.w(TAG, String.valueOf(msg));
	}

	/** 32 位小写 MD5 */
	public static String getMD5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest((str == null ? "" : str).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xff treats the byte as unsigned, and single digits are padded:
				// 0x0a gives "a", which is written as "0a". The result is therefore always 32
				// characters.
				String hex = Integer.toHexString(b & 0xff);
				if (hex.length() == 1) {
					sb.append('0');
				}
				sb.append(hex);
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 金额保留两位小数，如 1234.5 -> "1234.50"（无千位分隔符） */
	public static String getPrice2(double price) {
		if (Double.isNaN(price) || Double.isInfinite(price)) {
			return "0.00";
		}
		// Double.toString keeps the decimal digits as shown, so 2.005 rounds HALF_UP to "2.01".
		// NaN and infinity are checked first because BigDecimal cannot represent them.
		return new BigDecimal(Double.toString(price)).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** 金额字符串保留两位小数，如 "100" -> "100.00"；不是数字时为 "0.00" */
	public static String getPrice4(String price) {
		if (price == null) {
			return "0.00";
		}
		try {
			// Surrounding spaces are trimmed first, so " 3.145 " gives "3.15".
			return new BigDecimal(price.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
		} catch (NumberFormatException e) {
			return "0.00";
		}
	}

	/** 屏幕宽度（像素） */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** 屏幕高度（像素） */
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** dp 转 px */
	public static int dp2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5 +
		// 0.5 = 5 px.
		return (int) (dp * density + 0.5f);
	}

	/**
	 * 列表项里按 id 找控件，找到的控件缓存在 convertView 上，复用时不再查找
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T getAdapterView(View convertView, int id) {
		// The cache is a SparseArray stored under the adapter_view_cache key, so it does not clash
		// with the plain tag that ViewHolder uses.
		SparseArray<View> views = (SparseArray<View>) convertView.getTag(R.id.adapter_view_cache);
		if (views == null) {
			views = new SparseArray<View>();
			convertView.setTag(R.id.adapter_view_cache, views);
		}
		View view = views.get(id);
		if (view == null) {
			view = convertView.findViewById(id);
			views.put(id, view);
		}
		return (T) view;
	}

	/** 图片地址补全：相对路径加上服务器地址 */
	public static String dealPicurl(String picurl) {
		// Blank input and the literal text "null" both mean no picture and yield an empty string.
		if (picurl == null || picurl.trim().equals("") || picurl.equals("null")) {
			return "";
		}
		picurl = picurl.trim();
		if (picurl.startsWith("http://") || picurl.startsWith("https://")) {
			return picurl;
		}
		// A protocol-relative address gets an http scheme. Other relative paths lose their leading
		// slashes before the prefix is added, so "/upload/a.jpg" becomes QUrl.url +
		// "upload/a.jpg".
		if (picurl.startsWith("//")) {
			return "http:" + picurl;
		}
		while (picurl.startsWith("/")) {
			picurl = picurl.substring(1);
		}
		return QUrl.url + picurl;
	}

	/** 调试：把返回的 JSON 分段打到日志 */
	public static void getAllJsonData(String json, String tag) {
		logLong(tag, json);
	}

	/** 调试：把内容打到日志（不写文件） */
	public static void saveFile(String content, String name) {
		logLong(name, content);
	}

	private static void logLong(String tag, String text) {
		if (text == null) {
			Log.d(TAG, tag + ": null");
			return;
		}
		// Text is logged in 3000-character slices, so 7000 characters appear as 3000, 3000 and
		// 1000.
		int step = 3000;
		for (int i = 0; i < text.length(); i += step) {
			Log.d(TAG, tag + ": " + text.substring(i, Math.min(text.length(), i + step)));
		}
	}

	/** 是否连续快速点击（500 毫秒内） */
	public static boolean isFastDoubleClick() {
		long time = SystemClock.elapsedRealtime();
		long interval = time - lastClickTime;
		// A click inside the window returns true without updating lastClickTime, so the 500 ms is
		// measured from the last accepted click. A negative interval counts as a new click.
		if (lastClickTime >= 0 && interval >= 0 && interval < DOUBLE_CLICK_TIME) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/** 11 位手机号 */
	public static boolean isTelNumber(String phone) {
		return phone != null && Pattern.matches("^1[3-9]\\d{9}$", phone.trim());
	}

	/** 银行卡号：12 到 19 位数字 */
	public static boolean isBankAccountNumber(String number) {
		return number != null && Pattern.matches("^\\d{12,19}$", number.trim());
	}

	/** URL 编码（UTF-8） */
	public static String encode(String str) {
		try {
			return URLEncoder.encode(str == null ? "" : str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}

	/**
	 * 设备识别码；没有权限或取不到时用 ANDROID_ID，再取不到为 ""
	 */
	@SuppressWarnings("deprecation")
	public static String getIMEI(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				imei = tm.getDeviceId();
			}
		} catch (Exception e) {
			imei = null;
		}
		// An empty device id is treated like a missing one, so ANDROID_ID is tried next.
		if (imei == null || imei.equals("")) {
			try {
				imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
				imei = null;
			}
		}
		return imei == null ? "" : imei;
	}

	/** 本机 IPv4 地址，取不到时为 127.0.0.1 */
	public static String getDeviceIP(Context context) {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				NetworkInterface ni = interfaces.nextElement();
				// Down and loopback interfaces are skipped, and the first non-loopback IPv4
				// address found is returned.
				if (!ni.isUp() || ni.isLoopback()) {
					continue;
				}
				Enumeration<InetAddress> addresses = ni.getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "127.0.0.1";
	}

	/** 版本名，如 1.0 */
	public static String getVersionName(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName == null ? "" : info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 版本名（版本检查用） */
	public static String getAppVersionName(Context context) {
		return getVersionName(context);
	}

	/** 是否安装了微博客户端 */
	public static boolean isWeiboInstall(Context context) {
		try {
			// The lookup succeeds only when the package named by WEIBO_PACKAGE is installed.
			// NameNotFoundException means it is not.
			context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 获取验证码后开始 60 秒倒计时，期间按钮不可点
	 */
	public static void wait(Button button) {
		// The end time uses elapsedRealtime, so changing the wall clock does not shorten or extend
		// the countdown.
		sCodeEndTime = SystemClock.elapsedRealtime() + COUNT_DOWN_SECONDS * 1000L;
		// Storing the application context lets Detection ignore a countdown that belongs to
		// another application instance.
		sCodeApp = button.getContext().getApplicationContext();
		Detection(button);
	}

	/**
	 * 检查倒计时：还在倒计时（如离开页面后又进来）就在这个按钮上接着倒数，结束后恢复按钮
	 */
	public static void Detection(final Button button) {
		if (sCodeApp != button.getContext().getApplicationContext()
				|| sCodeEndTime - SystemClock.elapsedRealtime() <= 0) {
			return;
		}
		// A disabled button is taken as already counting, so calling Detection again does not
		// start a second loop on it.
		if (!button.isEnabled()) {
			// 这个按钮已在倒数
			return;
		}
		final CharSequence text = button.getText();
		final Handler handler = new Handler(Looper.getMainLooper());
		button.setEnabled(false);
		// The first tick runs at once on the calling thread, and later ticks are posted to the
		// main thread.
		new Runnable() {
			@Override
			public void run() {
				long left = sCodeEndTime - SystemClock.elapsedRealtime();
				// More than 60 s remaining cannot come from wait, so it is handled like expiry and
				// the button is restored.
				if (left <= 0 || left > COUNT_DOWN_SECONDS * 1000L) {
					button.setText(text);
					button.setEnabled(true);
					return;
				}
				// Seconds round up, and the next tick is timed to the next whole second. With
				// 59500 ms left the button shows 60 and reruns after 500 ms; with 59000 ms left it
				// shows 59 and reruns after 1000 ms.
				long seconds = (left + 999) / 1000;
				button.setText(seconds + "秒后重新获取");
				long next = left % 1000;
				handler.postDelayed(this, next == 0 ? 1000 : next);
			}
		}.run();
	}
}
