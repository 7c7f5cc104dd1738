/*
 * Stand-in for Umeng share's com.umeng.socialize.media.UMImage: the picture of a share, given by
 * its URL. The stand-in ShareAction does not show it, so the URL is not kept.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	public UMImage(Context context, String url) {
	}
}
