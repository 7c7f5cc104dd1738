/*
 * Stand-in for the Baidu location SDK's com.baidu.location.BDLocation: one location result
 * (latitude, longitude, city and the result type code, with the SDK's code values).
 */
package com.baidu.location;

public class BDLocation {
	/** GPS fix */
	public static final int TypeGpsLocation = 61;
	/** no usable location source */
	public static final int TypeCriteriaException = 62;
	/** network (cell / Wi-Fi) fix */
	public static final int TypeNetWorkLocation = 161;

	private final int locType;
	private final double latitude;
	private final double longitude;
	private final String city;

	/**
	 * Package-private with no setters, so only LocationClient makes one here; the Baidu SDK's
	 * class is public and settable.
	 */
	BDLocation(int locType, double latitude, double longitude, String city) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** May be null when the address is unknown. */
	public String getCity() {
		return city;
	}
}
