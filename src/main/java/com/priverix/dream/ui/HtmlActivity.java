/*
 * Renders the HTML string passed in the "html" extra inside a JavaScript-enabled WebView, and
 * shows each page title in tv_title. Of the BaseWebViewClient callbacks, only OpenNew and LoadUrl
 * act. OpenNew opens WebActivity on a fixed coupon-detail URL. LoadUrl screens every requested URL
 * for the return pages of deposit, withdraw and collect-trade flows, and closes this screen
 * instead of loading those. WebView pause, resume and destroy follow the activity lifecycle.
 */
package com.priverix.dream.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.solvidor.dream.R;
import com.priverix.dream.base.BaseActivity;
import com.priverix.dream.base.BaseWebViewClient;
import com.priverix.dream.common.QUrl;
import com.priverix.dream.common.Utils;
import com.priverix.dream.ui.myaccount.dealrecord.DealRecordActivity;

@SuppressLint("SetJavaScriptEnabled")
public class HtmlActivity extends BaseActivity {
	private WebView wv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_html);
		initView();
		// initView must run first because initEvent uses wv, which initView assigns.
		initEvent();
	}
	/**
	 * Holds the markup read from the intent; it is null when the "html" extra is absent.
	 */
	private String html;

	@Override
	protected void initView() {
		wv = (WebView) findViewById(R.id.wv);
	}

	@Override
	protected void initEvent() {
		html = getIntent().getStringExtra("html");
		
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setWebViewClient(new BaseWebViewClient() {

			@Override
			public void showProgress() {

			}

			@Override
			public void onStarted(WebView view, String url) {

			}

			@Override
			public void dismissProgress() {

			}

			@Override
			public void Registration(String result) {

			}

			@Override
			public void Recharge(String result) {

			}

			@Override
			public void OpenNew(String result) {
				// The result argument is ignored, so every OpenNew call opens the same
				// QUrl.youhuiquan_detail page.
				Intent intent = new Intent(mContext, WebActivity.class);
				intent.putExtra("http_url", QUrl.youhuiquan_detail);
				startActivity(intent);
			}

			@Override
			public void NewOrder(String result) {

			}

			@Override
			public void LoadUrl(String result) {
				Utils.E("new url----------"+result);
				// Matching is by substring anywhere in the URL, so
				// "…/return_url.php?service=create_hosting_withdraw&id=5" takes the withdraw
				// branch. Any URL matching none of the three is loaded into this same WebView.
				if(result.indexOf("return_url.php?service=create_hosting_deposit")!=-1){//充值结束后返回
					finish();
				}else if(result.indexOf("return_url.php?service=create_hosting_withdraw")!=-1){//提现结束后返回
					finish();
				}else if(result.indexOf("return_url.php?service=create_hosting_collect_trade")!=-1){//付款结束后返回
					// After a payment the deal record screen opens before this one closes, so the
					// user lands on the record list.
					startActivity(DealRecordActivity.class);
					finish();
				}else {
					wv.loadUrl(result);
				}
			}

			@Override
			public void GoShop(String result) {

			}

			@Override
			public void GoDetails(String result) {

			}

			@Override
			public void GoCart() {

			}

			@Override
			public void GetAlert(String result) {

			}

			@Override
			public void Binding(String result) {

			}

			@Override
			public void AddToCart(String result) {

			}

			@Override
			public void AddInteractive(WebView view) {

			}
		});
		wv.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
			}

			public void onReceivedTitle(WebView view, String title) {
				((TextView) findViewById(R.id.tv_title)).setText(title);
				super.onReceivedTitle(view, title);
			}
		});
		// Relative links in the markup resolve against about:blank, not against a server.
		wv.loadDataWithBaseURL("about:blank", html, "text/html", "utf-8",null);
		wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before super so it stops work while the activity is still
		// valid.
		wv.destroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Pausing the WebView with the activity stops its page processing while the screen is
		// hidden; onResume below restarts it.
		wv.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		wv.onResume();
		super.onResume();
	}
}
