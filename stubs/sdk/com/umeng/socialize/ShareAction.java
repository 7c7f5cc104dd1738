/*
 * Stand-in for Umeng share's com.umeng.socialize.ShareAction (early 6.x builder: withTitle,
 * withText, withMedia, withTargetUrl, setDisplayList, setCallback, open). open() stands for the
 * share board: the user picks the first platform of the display list and the share succeeds, so
 * the listener gets onResult(that platform), posted on the main looper. Nothing leaves the
 * machine; the last opened share stays readable (getLastOpened) for tests.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
	private static ShareAction sLastOpened;

	private String title;
	private String text;
	private String targetUrl;
	private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
	private UMShareListener listener;

	/** The activity would host the share board; it is not kept. */
	public ShareAction(Activity activity) {
	}

	public ShareAction withTitle(String title) {
		this.title = title;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	/** The picture would show on the share board; it is not kept. */
	public ShareAction withMedia(UMImage media) {
		return this;
	}

	public ShareAction withTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
		return this;
	}

	public ShareAction setDisplayList(SHARE_MEDIA... list) {
		this.displayList = list == null ? new SHARE_MEDIA[0] : list.clone();
		return this;
	}

	public ShareAction setCallback(UMShareListener listener) {
		this.listener = listener;
		return this;
	}

	public void open() {
		sLastOpened = this;
		if (listener == null || displayList.length == 0) {
			return;
		}
		final UMShareListener l = listener;
		final SHARE_MEDIA platform = displayList[0];
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Only onResult is ever called here; onError and onCancel, which Umeng calls when
				// a share fails or the user backs out, never run.
				l.onResult(platform);
			}
		});
	}

	// ---- what was shared, for tests ----

	/** The last share opened, or null. */
	public static ShareAction getLastOpened() {
		return sLastOpened;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public SHARE_MEDIA[] getDisplayList() {
		return displayList.clone();
	}
}
