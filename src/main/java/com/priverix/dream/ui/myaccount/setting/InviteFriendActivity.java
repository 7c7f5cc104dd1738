/*
 * Shows a logo, the app version and an invite QR code fetched from the aboutshare endpoint, and
 * opens a share panel when the QR code is tapped. initEvent disables the QR image and shows a
 * loading dialog before the first request, and re-enables the image only after the images are
 * requested, so a tap cannot start sharing before the data arrives. A tap fetches the same
 * endpoint again and passes title, content, picture URL and link to provideParams in that order.
 * The share SDK then reports back through shareListener, with onActivityResult forwarding results
 * to it.
 */
package com.priverix.dream.ui.myaccount.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvidor.dream.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.priverix.dream.base.BaseActivity;
import com.priverix.dream.common.QHttpClient;
import com.priverix.dream.common.QUrl;
import com.priverix.dream.common.Utils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriendActivity extends BaseActivity {

	private ImageView iv_qrcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_friend);
		initView();
		initEvent();
	}

	@Override
	protected void initView() {
		iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
	}

	@Override
	protected void initEvent() {
		setTitle("邀请好友");
		iv_qrcode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				umengShare();
			}
		});
		// The image stays disabled until the first request succeeds; if that request fails, it
		// stays disabled for the life of this screen.
		iv_qrcode.setEnabled(false);
		showLoadingDialog("请稍候...");
		String param = "type=about";
		QHttpClient.PostConnection(mContext, QUrl.aboutshare, param,
				new QHttpClient.ConnectionHandler() {
					@Override
					public void onSuccess(Object object) {
						// Dismissed on both paths; a JSON error dismisses here and again in
						// onFailure.
						dismissLoadingDialog();
						try {
							JSONObject jsonObject = (JSONObject) object;
							ImageLoader.getInstance().displayImage(
									jsonObject.getString("picurl"),
									(ImageView) findViewById(R.id.iv_logo));
							((TextView) findViewById(R.id.tv_version))
									.setText("梦舍 v"
											+ Utils.getVersionName(mContext));
							// The QR image is requested last, so if any earlier key is missing the
							// image stays disabled and the error toast is shown.
							ImageLoader.getInstance().displayImage(
									jsonObject.getString("qrcode"), iv_qrcode);
							iv_qrcode.setEnabled(true);
						} catch (JSONException e) {
							e.printStackTrace();
							onFailure();
						}
					}

					@Override
					public void onFailure() {
						dismissLoadingDialog();
						showCustomToast(R.string.network_exception);
					}
				});
	}

	/**
	 * 展示分享内容
	 */
	private void umengShare() {
		// /调用接口
		String param = "type=about";
		// Each tap issues a fresh request rather than reusing the first response, so the share
		// content is whatever the server returns at tap time.
		QHttpClient.PostConnection(mContext, QUrl.aboutshare, param,
				new QHttpClient.ConnectionHandler() {
					@Override
					public void onSuccess(Object object) {
						try {
							JSONObject jsonObject = (JSONObject) object;
							provideParams(jsonObject.getString("title"),
									jsonObject.getString("content"),
									jsonObject.getString("picurl"),
									jsonObject.getString("link"));
						} catch (Exception e) {
							e.printStackTrace();
							onFailure();
						}
					}

					@Override
					public void onFailure() {
						showCustomToast(R.string.network_exception);
					}
				});
	}

	/**
	 * 这里要分享出去的参数
	 * 
	 * @param param
	 */
	private void provideParams(String... param) {
		/** 这里添加分享平台 */
		//有没有新浪 来这里来定义
		if (Utils.isWeiboInstall(mContext)) {
			// param is read by position: 0 title, 1 text, 2 image URL, 3 target URL; the only
			// caller passes exactly four. Sina Weibo is offered only when Utils.isWeiboInstall
			// reports it as installed.
			new ShareAction(InviteFriendActivity.this)
					.setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN,
							SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
							SHARE_MEDIA.QZONE).withTitle(param[0])
					.withText(param[1]).withMedia(new UMImage(mContext, param[2]))
					.withTargetUrl(param[3]).setCallback(shareListener).open();
		} else {
			// Same chain without SINA; the other four platforms are always listed.
			new ShareAction(InviteFriendActivity.this).setDisplayList(SHARE_MEDIA.WEIXIN,
					SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
					SHARE_MEDIA.QZONE).withTitle(param[0]).withText(param[1])
					.withMedia(new UMImage(mContext, param[2]))
					.withTargetUrl(param[3]).setCallback(shareListener).open();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are also handed to UMShareAPI after the base class sees them, so the SDK
		// receives the outcome of the share screens it launched.
		UMShareAPI.get(mContext).onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 分享监听问题
	 */
	private UMShareListener shareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Utils.E("platform----" + platform);
			// Compared by enum name; a WEIXIN_FAVORITE result is reported as a saved favourite
			// instead of a share.
			if (platform.name().equals("WEIXIN_FAVORITE")) {
				showCustomToast(platform + " 收藏成功啦");
			} else {
				showCustomToast(platform + " 分享成功啦");
			}
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			showCustomToast(platform + " 分享失败啦");
			// The throwable may be null, so its message is logged only when one is present.
			if (t != null) {
				Utils.W("throw-->" + t.getMessage());
			}
		}

		// Cancelling is silent: no toast is shown.
		@Override
		public void onCancel(SHARE_MEDIA platform) {
		}
	};
}
