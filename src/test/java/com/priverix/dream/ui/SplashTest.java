/*
 * Covers the launch screens. AdvertiseActivity, started from the launcher intent, waits for one
 * start ad from the server. A tap on the ad must finish the splash and open a screen chosen by
 * link type and key, and tab keys are stored as pageIndex. Left alone, the splash moves to
 * MainActivity after a timer; its skip button does so at once, and back leaves without opening
 * anything. FirstAdvert shows three guide pages from the server, and only a tap on the last opens
 * MainActivity. assertOpens is shared with other tests to check an intent's target class.
 */
package com.priverix.dream.ui;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.priverix.dream.AppTestBase;
import com.priverix.dream.SessionManager;
import com.priverix.dream.common.widget.FirstAdvMap;
import com.priverix.dream.ui.achievedream.AchieveDreamDetailActivity;
import com.priverix.dream.ui.myaccount.achievedreammoney.AchieveDreamMoneyActivity;
import com.priverix.dream.ui.myaccount.fansandattention.FansAndAttentionActivity;
import com.priverix.dream.ui.myaccount.profit.ProfitActivity;
import com.priverix.dream.ui.myaccount.profit.TotalProfitActivity;
import com.priverix.dream.ui.myaccount.showtalent.ShowTalentActivity;
import com.solvidor.dream.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

public class SplashTest extends AppTestBase {

	private static String pageIndex() {
		return SessionManager.get(getApplication()).readStringKV("pageIndex", "");
	}

	private static void setPageIndex(String i) {
		SessionManager.get(getApplication()).writeStringKV("pageIndex", i);
	}

	/** The page of the pager that is on screen. */
	static View currentPage(FirstAdvMap map) {
		ViewPager pager = (ViewPager) map.getChildAt(0);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The page whose left edge equals the pager's scroll offset is on screen. For example,
			// with 480-wide pages, item 2 starts at 960 after the pager scrolls to 960.
			// Mid-scroll, no page matches and null is returned.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	/** The launcher's screen, as the phone starts it, once its ad is in. */
	private AdvertiseActivity splash() throws Exception {
		// The manifest's launcher intent must target AdvertiseActivity.
		Intent launch = getApplication().getPackageManager().getLaunchIntentForPackage(getApplication().getPackageName());
		assertOpens(AdvertiseActivity.class, launch);
		AdvertiseActivity a = Robolectric.buildActivity(AdvertiseActivity.class, launch).setup().get();
		final FirstAdvMap ad = (FirstAdvMap) a.findViewById(R.id.advmap);
		// A count of 1 means the start ad has arrived.
		waitFor(() -> ad.getCount() == 1);
		return a;
	}

	private final List<AdvertiseActivity> tapped = new ArrayList<AdvertiseActivity>();

	/** Serves a start ad with this link, taps it on the splash and gives what the splash opened. */
	private Intent tapAd(int linkType, String linkValue) throws Exception {
		server.db.getJSONObject("ads").getJSONArray("start_ad").getJSONObject(0).put("link_type", linkType)
				.put("link_value", linkValue).put("pid", "3");
		// 9 is no tab's index, so a written pageIndex shows up in the checks.
		setPageIndex("9");
		AdvertiseActivity a = splash();
		advance(Duration.ofMillis(1500)); // the fade-in is over, the timer set
		currentPage((FirstAdvMap) a.findViewById(R.id.advmap)).performClick();
		assertTrue(a.isFinishing());
		// Kept so the first test can check, at its end, that no tapped splash's timer started
		// anything later.
		tapped.add(a);
		return shadowOf(a).getNextStartedActivity();
	}

	public static void assertOpens(Class<?> c, Intent i) {
		// Compares class names only. A null intent, or one without a component, throws instead of
		// failing cleanly.
		assertEquals(c.getName(), i.getComponent().getClassName());
	}

	@Test
	public void tapOnTheAdOpensItsTargetByLinkType() throws Exception {
		signIn("13800000001");
		Intent i = tapAd(1, server.base + "mobile/act.php");
		assertOpens(WebActivity.class, i);
		assertEquals(server.base + "mobile/act.php", i.getStringExtra("http_url"));
		assertTrue(i.getBooleanExtra("is_ad", false));
		assertOpens(AchieveDreamDetailActivity.class, i = tapAd(6, "2"));
		assertEquals("2", i.getStringExtra("aid"));

		String[] tabs = {"homepage", "helpdream", "dreamcommunity", "myaccount"};
		for (int t = 0; t < tabs.length; t++) {
			assertOpens(MainActivity.class, tapAd(11, tabs[t]));
			// The stored index is the key's position in tabs; for example, myaccount stores "3".
			assertEquals(String.valueOf(t), pageIndex());
		}
		assertOpens(AchieveDreamDetailActivity.class, i = tapAd(11, "productdetail"));
		assertEquals("the ad's pid", "3", i.getStringExtra("aid"));
		assertOpens(ShowTalentActivity.class, tapAd(11, "mytalent"));
		assertOpens(AchieveDreamMoneyActivity.class, tapAd(11, "mydreammoney"));
		assertOpens(TotalProfitActivity.class, tapAd(11, "totalassets"));
		assertOpens(ProfitActivity.class, i = tapAd(11, "totalincome"));
		assertTrue(i.getBooleanExtra("isTotal", false));
		assertFalse(tapAd(11, "yestodayincome").getBooleanExtra("isTotal", true));
		assertOpens(FansAndAttentionActivity.class, i = tapAd(11, "fenslist"));
		assertEquals(1, i.getIntExtra("flag", 0));
		assertEquals("10001", i.getStringExtra("p_uid"));

		// a key the app does not know, and any other link type, open the home tab
		assertOpens(MainActivity.class, tapAd(11, "nosuchpage"));
		assertEquals("0", pageIndex());
		setPageIndex("9");
		assertOpens(MainActivity.class, tapAd(0, ""));
		assertEquals("0", pageIndex());
		// Time moves on well past the tap, so any timer still pending would have fired.
		advance(Duration.ofSeconds(4));
		for (AdvertiseActivity a : tapped) {
			assertNull("the timer was cancelled", shadowOf(a).getNextStartedActivity());
		}
	}

	@Test
	public void theSplashGoesOnByItselfOrOnSkipAndBackLeaves() throws Exception {
		AdvertiseActivity a = splash();
		assertTrue(server.log.contains("api/mallad"));
		// Five seconds is enough for the splash to move on by itself.
		advance(Duration.ofSeconds(5));
		assertOpens(MainActivity.class, shadowOf(a).getNextStartedActivity());
		assertTrue(a.isFinishing());

		// Set to 2 so the skip can be seen resetting pageIndex to "0".
		setPageIndex("2");
		a = splash();
		a.findViewById(R.id.button).performClick();
		assertOpens(MainActivity.class, shadowOf(a).getNextStartedActivity());
		assertTrue(a.isFinishing());
		assertEquals("0", pageIndex());

		a = splash();
		assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(a.isFinishing());
		// Even five seconds after back, nothing starts, so leaving also stops the timer.
		advance(Duration.ofSeconds(5));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void guidePagesComeFromTheServerAndTheLastOpensTheMainScreen() throws Exception {
		FirstAdvert g = Robolectric.buildActivity(FirstAdvert.class).setup().get();
		FirstAdvMap pages = (FirstAdvMap) g.findViewById(R.id.advmap);
		waitFor(() -> pages.getCount() == 3);
		// The guide pages hide the skip button.
		assertEquals(View.GONE, g.findViewById(R.id.button).getVisibility());
		currentPage(pages).performClick();
		// A tap on the first page opens nothing.
		assertNull(shadowOf(g).getNextStartedActivity());
		((ViewPager) pages.getChildAt(0)).setCurrentItem(2, false);
		// Lets the pager settle on the last page before it is tapped.
		advance(Duration.ofSeconds(1));
		currentPage(pages).performClick();
		assertOpens(MainActivity.class, shadowOf(g).getNextStartedActivity());
		assertTrue(g.isFinishing());
	}
}
