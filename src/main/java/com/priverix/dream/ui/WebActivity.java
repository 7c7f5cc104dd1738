/*
 * Hosts an H5 page in a WebView, loaded from the "http_url" extra with session headers, and can
 * offer a share action. initView reads the intent extras and binds views; initEvent then uses
 * share_type to ask DreamPresenter whether sharing is allowed, installs the WebView clients and
 * starts loading. A share click posts the type to QUrl.aboutshare and passes the returned title,
 * content, picture and link to provideParams, which opens the share panel and reports through
 * shareListener. When the is_ad extra is true, back navigation opens MainActivity instead of just
 * closing.
 */
package com.priverix.dream.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.solvidor.dream.R;
import com.priverix.dream.SessionManager;
import com.priverix.dream.base.BaseActivity;
import com.priverix.dream.common.QHttpClient;
import com.priverix.dream.common.QUrl;
import com.priverix.dream.common.Utils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class WebActivity extends BaseActivity {

	private WebView wv;
	/**
	 * Empty means no share button is offered; initEvent checks this before asking DreamPresenter.
	 */
	String share_type = "";
	private String http_url;
	String url = "";
	/**
	 * Read from the intent; when true, both the back icon and the back key open MainActivity
	 * before finishing.
	 */
	boolean is_ad = false;
	private TextView tv_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		initView();
		initEvent();
	}
	@Override
	protected void initView() {
		http_url = getIntent().getStringExtra("http_url");// 跳转过来的h5页面
		// The back-icon listener is set here only for ad launches; otherwise this code leaves the
		// back icon untouched.
		if(getIntent().hasExtra("is_ad")){
			is_ad = getIntent().getBooleanExtra("is_ad", false);
			if(is_ad){
				findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(MainActivity.class);
						finish();
					}
				});
			}
		}
		if(getIntent().hasExtra("share_type")){
			share_type = getIntent().getStringExtra("share_type");
		}
		wv = (WebView) findViewById(R.id.wv);
		tv_right = (TextView) findViewById(R.id.tv_right);
	}

	@Override
	protected void initEvent() {
		if (!"".equals(share_type)) {
			DreamPresenter.showShare(mContext, new DreamPresenter.ShareRequest() {

				@Override
				public void onComplete(int is_share) {
					// Only a value of 1 reveals the right-hand share button; any other value hides
					// it.
					if (is_share == 1) {
						setVisible(tv_right);
						tv_right.setText("分享");
						if (!"".equals(share_type)) {
							tv_right.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Only the three known types are appended; any other
									// share_type sends just "type=" with an empty value.
									String params = "type=";
									if (share_type.equals("index"))
									{
										params+= "index";
									}
									else if (share_type.equals("application"))
									{
										params+= "application";
									}
									else if (share_type.equals("taocan"))
									{
										params+= "taocan";
									}
									QHttpClient.PostConnection(mContext, QUrl.aboutshare, params, new QHttpClient.ConnectionHandler() {

										@Override
										public void onSuccess(Object object) {
											try {
												JSONObject jsonObject = (JSONObject) object;
												// Argument order matters: provideParams reads title,
												// text, image URL and target link by position 0 to
												// 3. A missing key throws and ends in the
												// network-error toast.
												provideParams(jsonObject.getString("title"), jsonObject.getString("content"), jsonObject.getString("picurl"), jsonObject.getString("link"));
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
							});
						}
					}
					else {
						setGone(tv_right);
					}
				}
			});
		}
		Utils.E("http_url----" + http_url);

		wv.getSettings().setJavaScriptEnabled(true);
		wv.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				//如果遇到这个链接,说明已经成功产出订单,返回相关Activity
				if (url.indexOf("OrderReturn") != -1) {
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					finish();
				} else {
					view.loadUrl(url);
				}
				return true;
			}

		});
		wv.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				((TextView) findViewById(R.id.tv_title)).setText(title);
				super.onReceivedTitle(view, title);
			}
		});

		// The header map from QHttpClient.getMap(mSession) applies to this first request only;
		// pages loaded later through shouldOverrideUrlLoading are requested without it.
		wv.loadUrl(http_url,QHttpClient.getMap(mSession));
		 wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);


	}

	
	private UMShareListener shareListener = new UMShareListener() {
		@Override
		public void onCancel(SHARE_MEDIA platform) {
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			showCustomToast(platform + " 分享失败啦");
			if (t != null) {
				Utils.W("throw-->" + t.getMessage());
			}
		}

		@Override
		public void onResult(SHARE_MEDIA platform) {
			Utils.E("platform----" + platform);
			// Compares the enum name so a favourite save gets its own message instead of the
			// share-success one.
			if (platform.name().equals("WEIXIN_FAVORITE")) {
				showCustomToast(platform + " 收藏成功啦");
			} else {
				showCustomToast(platform + " 分享成功啦");
			}

		}
	};

	private void provideParams(String... params){
		// SINA joins the panel only when Utils.isWeiboInstall reports true; the other four
		// platforms are always offered.
		if (Utils.isWeiboInstall(mContext)) {
			new ShareAction(this).setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
			.withTitle(params[0]).withText(params[1]).withMedia(new UMImage(mContext, params[2])).withTargetUrl(params[3]).setCallback(shareListener).open();
		} else {
			new ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
					.withTitle(params[0]).withText(params[1]).withMedia(new UMImage(mContext, params[2])).withTargetUrl(params[3]).setCallback(shareListener).open();
		}
	}
	
	
	@Override
	protected void onDestroy() {
		wv.destroy();
		dismissLoadingDialog();// 加载动画
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Forwarding pause and resume lets the WebView stop and restart its work together with the
		// activity.
		wv.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		wv.onResume();
		super.onResume();
	}
	
	@Override
	public void onBackPressed() {
		if(is_ad){
			// For ad launches, "pageIndex" is reset to "0" in the session before MainActivity
			// starts.
			SessionManager.get(mContext).writeStringKV("pageIndex", "0");
			startActivity(MainActivity.class);
			finish();
		}else{
			finish();
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results coming back from the share target apps are passed on to the share SDK so its
		// flow can finish and report through shareListener.
		UMShareAPI.get(mContext).onActivityResult(requestCode, resultCode, data);
	}


}
