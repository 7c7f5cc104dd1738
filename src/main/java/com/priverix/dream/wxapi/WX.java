package com.priverix.dream.wxapi;

import android.content.Context;
import android.graphics.Bitmap;

import com.priverix.dream.common.Utils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享：网页分享给好友或朋友圈
 */
public class WX {
	/** 缩略图边长 */
	private static final int THUMB_SIZE = 100;

	/**
	 * 分享给微信好友
	 */
	public static void shareWx(IWXAPI api, Context context, String url, String title, String description, Bitmap thumb) {
		share(api, context, url, title, description, thumb, SendMessageToWX.Req.WXSceneSession);
	}

	/**
	 * 分享到微信朋友圈
	 */
	public static void shareWxFriends(IWXAPI api, Context context, String url, String title, String description,
			Bitmap thumb) {
		share(api, context, url, title, description, thumb, SendMessageToWX.Req.WXSceneTimeline);
	}

	private static void share(IWXAPI api, Context context, String url, String title, String description, Bitmap thumb,
			int scene) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		if (thumb != null) {
			Bitmap small = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
			msg.thumbData = toBytes(small);
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene;
		if (!api.sendReq(req)) {
			Utils.showCustomToast(context, "分享失败，请确认已安装微信");
		}
	}

	private static byte[] toBytes(Bitmap bitmap) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		return bos.toByteArray();
	}
}
