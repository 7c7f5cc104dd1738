/*
 * Requests a single location fix with the Baidu location library. It reports the start, a success
 * with coordinates and city, or an error to a listener. Each start creates a fresh LocationClient,
 * and its callback stops the client on the first result.
 */
package com.priverix.dream.common.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * 百度定位：定位一次，结果交给监听
 */
public class BaiduUtil {
	private Context mContext;
	private LocationClient mLocationClient;

	public BaiduUtil(Context context) {
		// Keeping the application context, when there is one, keeps the client from holding a
		// short-lived caller such as an Activity.
		mContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
	}

	/**
	 * 开始定位
	 */
	public void start(final onLocationCompleteListener listener) {
		if (listener != null) {
			listener.onStart();
		}
		mLocationClient = new LocationClient(mContext);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Stopping before the result is checked makes each request one-shot, even when no
				// listener was given.
				mLocationClient.stop();
				if (listener == null) {
					return;
				}
				if (location == null) {
					listener.onError("定位失败");
					return;
				}
				int type = location.getLocType();
				// Only GPS and network fixes count as success. Any other type is reported as an
				// error carrying its code, and a missing city becomes an empty string.
				if (type == BDLocation.TypeGpsLocation || type == BDLocation.TypeNetWorkLocation) {
					String city = location.getCity();
					listener.onLocationSuccess(location.getLatitude(), location.getLongitude(), city == null ? "" : city);
				} else {
					listener.onError("定位失败，错误码：" + type);
				}
			}
		});
		mLocationClient.start();
	}

	/**
	 * 定位监听
	 */
	public interface onLocationCompleteListener {
		void onStart();

		void onLocationSuccess(double latitude, double longitude, String city);

		void onError(String error);
	}
}
