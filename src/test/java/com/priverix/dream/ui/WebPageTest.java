/*
 * Tests WebActivity and HtmlActivity through Robolectric's WebView shadow. The web page must load
 * the given URL with uid and token headers, take the page's title, and share with texts chosen by
 * share_type unless the server's version record turns sharing off. Links the page asks for load in
 * place, an OrderReturn link ends the screen with RESULT_OK, and ad pages go back to the main
 * screen on tab 0. HtmlActivity loads the given HTML and closes on the hosting return URLs.
 */
package com.priverix.dream.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.priverix.dream.AppTestBase;
import com.priverix.dream.Session;
import com.priverix.dream.SessionManager;
import com.priverix.dream.ui.myaccount.dealrecord.DealRecordActivity;
import com.solvidor.dream.R;
import com.umeng.socialize.ShareAction;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static com.priverix.dream.ui.SplashTest.assertOpens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

public class WebPageTest extends AppTestBase {

	private WebActivity web(String shareType, boolean ad) {
		Intent i = new Intent(getApplication(), WebActivity.class)
				.putExtra("http_url", server.base + "mobile/act.php").putExtra("share_type", shareType).putExtra("is_ad", ad);
		return Robolectric.buildActivity(WebActivity.class, i).setup().get();
	}

	private HtmlActivity html(String html) {
		Intent i = new Intent(getApplication(), HtmlActivity.class).putExtra("html", html);
		return Robolectric.buildActivity(HtmlActivity.class, i).setup().get();
	}

	private static ShadowWebView wv(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.wv));
	}

	/** The page asks to open this link. */
	private static boolean go(Activity a, String url) {
		// Calls the WebViewClient the activity installed, as a page would; true means the activity
		// handled the link itself.
		return wv(a).getWebViewClient().shouldOverrideUrlLoading((WebView) a.findViewById(R.id.wv), url);
	}

	/** Taps the share button once shown; gives the share opened. */
	private ShareAction share(WebActivity a) throws Exception {
		final TextView right = (TextView) a.findViewById(R.id.tv_right);
		waitFor(() -> right.getVisibility() == View.VISIBLE);
		assertEquals("分享", right.getText().toString());
		right.performClick();
		// The share ends with a success toast; the looper runs until it appears.
		waitFor(() -> "WEIXIN 分享成功啦".equals(ShadowToast.getTextOfLatestToast()));
		return ShareAction.getLastOpened();
	}

	@Test
	public void webPageLoadsWithCredentialsShowsItsTitleAndShares() throws Exception {
		signIn("13800000001");
		WebActivity a = web("index", false);
		assertEquals(server.base + "mobile/act.php", wv(a).getLastLoadedUrl());
		// 10001 is the uid of the user signed in with 13800000001.
		assertEquals("10001", wv(a).getLastAdditionalHttpHeaders().get("uid"));
		assertEquals(Session.get(a).getToken(), wv(a).getLastAdditionalHttpHeaders().get("token"));
		// Called by hand, since no page renders here to report its title.
		wv(a).getWebChromeClient().onReceivedTitle((WebView) a.findViewById(R.id.wv), "梦舍活动");
		assertEquals("梦舍活动", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());

		ShareAction s = share(a);
		assertEquals("梦舍 一起圆梦", s.getTitle());
		assertEquals("我在梦舍发现了一个好活动，快来看看", s.getText());
		assertEquals(server.base + "mobile/act.php", s.getTargetUrl());
	}

	@Test
	public void shareTextsFollowTheShareTypeAndTheServerCanHideSharing() throws Exception {
		assertEquals("圆梦套餐", share(web("taocan", false)).getTitle());
		server.db.getJSONObject("version").put("is_share", 0);
		WebActivity a = web("index", false);
		// Hiding leaves no change to wait for, so settle waits until the version request is
		// answered.
		settle();
		assertEquals(View.GONE, a.findViewById(R.id.tv_right).getVisibility());
	}

	@Test
	public void linksLoadInPlaceAnOrderReturnEndsWithOkAndAnAdGoesHome() throws Exception {
		WebActivity a = web("", false);
		// Handled in place: the activity loads the link in the same WebView.
		assertTrue(go(a, "http://x/next"));
		assertEquals("http://x/next", wv(a).getLastLoadedUrl());
		// This return link must finish the screen with RESULT_OK.
		go(a, "http://x/OrderReturn?o=1");
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

		a = web("", true);
		a.findViewById(R.id.iv_back).performClick();
		assertOpens(MainActivity.class, shadowOf(a).getNextStartedActivity());
		// Set to 2 so the back press on an ad page can be seen resetting pageIndex to "0".
		SessionManager.get(a).writeStringKV("pageIndex", "2");
		a = web("", true);
		a.onBackPressed();
		assertOpens(MainActivity.class, shadowOf(a).getNextStartedActivity());
		assertEquals("0", SessionManager.get(a).readStringKV("pageIndex", ""));
		assertTrue(a.isFinishing());
	}

	@Test
	public void serverHtmlShowsAndItsReturnUrlsEndIt() throws Exception {
		String html = "<html><body>托管账户</body></html>";
		HtmlActivity a = html(html);
		// The HTML must reach loadDataWithBaseURL unchanged.
		assertEquals(html, wv(a).getLastLoadDataWithBaseURL().data);
		go(a, "http://x/next");
		assertEquals("http://x/next", wv(a).getLastLoadedUrl());
		assertFalse(a.isFinishing());
		// Each create_hosting_ return URL must end the screen. The check below looks only at the
		// last screen, the collect_trade one, which must also open DealRecordActivity.
		for (String service : new String[] {"deposit", "withdraw", "collect_trade"}) {
			a = html(html);
			go(a, "http://x/return_url.php?service=create_hosting_" + service);
			assertTrue(service, a.isFinishing());
		}
		assertOpens(DealRecordActivity.class, shadowOf(a).getNextStartedActivity());
	}
}
