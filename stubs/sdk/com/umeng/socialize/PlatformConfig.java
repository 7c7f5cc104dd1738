/*
 * Stand-in for Umeng share's com.umeng.socialize.PlatformConfig (6.x): the app keys of the share
 * platforms. The stand-in ShareAction talks to no platform, so the keys are not kept.
 */
package com.umeng.socialize;

public class PlatformConfig {

	private PlatformConfig() {
	}

	public static void setWeixin(String appId, String appSecret) {
	}

	public static void setQQZone(String appId, String appKey) {
	}

	public static void setSinaWeibo(String appKey, String appSecret) {
	}
}
