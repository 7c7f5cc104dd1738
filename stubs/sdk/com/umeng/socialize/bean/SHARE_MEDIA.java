/*
 * Stand-in for Umeng share's com.umeng.socialize.bean.SHARE_MEDIA: the share platforms the app
 * names.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA, WEIXIN, WEIXIN_CIRCLE, QQ, QZONE
}
