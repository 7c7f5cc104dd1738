/*
 * Stand-in for the Baidu location SDK's com.baidu.location.LocationClient (a location service).
 * start() answers once, on the main looper, from the platform's LocationManager: the most recent
 * last known location among the GPS, network and passive providers (under Robolectric a test sets
 * it with ShadowLocationManager.setLastKnownLocation). The city comes from the platform Geocoder
 * when one is present and knows the place. Without any location it answers TypeCriteriaException.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
			LocationManager.PASSIVE_PROVIDER };

	private final Context mContext;
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private boolean mStarted;

	public LocationClient(Context context) {
		mContext = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void start() {
		mStarted = true;
		// One answer per start(); the Baidu client, given a scan span in its LocationClientOption,
		// keeps answering periodically.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!mStarted) {
					return;
				}
				BDLocation result = locate();
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
					listener.onReceiveLocation(result);
				}
			}
		});
	}

	public void stop() {
		mStarted = false;
	}

	private BDLocation locate() {
		Location best = null;
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		if (lm != null) {
			for (String provider : PROVIDERS) {
				try {
					Location location = lm.getLastKnownLocation(provider);
					if (location != null && (best == null || location.getTime() > best.getTime())) {
						best = location;
					}
				} catch (Exception e) {
					// provider missing or no permission: try the next one
				}
			}
		}
		if (best == null) {
			return new BDLocation(BDLocation.TypeCriteriaException, 0, 0, null);
		}
		int type = LocationManager.GPS_PROVIDER.equals(best.getProvider()) ? BDLocation.TypeGpsLocation
				: BDLocation.TypeNetWorkLocation;
		// The platform's coordinates are passed on as they are; the Baidu SDK gives them in its
		// chosen coordinate system (GCJ-02 or BD-09).
		return new BDLocation(type, best.getLatitude(), best.getLongitude(),
				city(best.getLatitude(), best.getLongitude()));
	}

	@SuppressWarnings("deprecation")
	private String city(double latitude, double longitude) {
		try {
			if (!Geocoder.isPresent()) {
				return null;
			}
			List<Address> addresses = new Geocoder(mContext, Locale.CHINA).getFromLocation(latitude, longitude, 1);
			if (addresses == null || addresses.isEmpty()) {
				return null;
			}
			Address address = addresses.get(0);
			return address.getLocality() != null ? address.getLocality() : address.getAdminArea();
		} catch (Exception e) {
			return null;
		}
	}
}
