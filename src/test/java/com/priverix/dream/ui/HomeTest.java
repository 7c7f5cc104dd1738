/*
 * Exercises the home tab of MainActivity against the server's home records. start builds the
 * screen and waits until the expected number of blocks is laid out. The tests check block sizes
 * scaled from a 640-wide design to the screen width, and the screen each link type opens. They
 * also check that a pull-down reloads changed server data, the unread dots for two seed users, tab
 * switching, the location written into Session, and the two-press back exit that signs out.
 */
package com.priverix.dream.ui;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.priverix.dream.AppTestBase;
import com.priverix.dream.Session;
import com.priverix.dream.SessionManager;
import com.priverix.dream.common.widget.FocusMap;
import com.priverix.dream.ui.achievedream.AchieveDreamDetailActivity;
import com.priverix.dream.ui.achievedream.combo.ComboActivity;
import com.solvidor.dream.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;
import java.util.Collections;

import static com.priverix.dream.ui.SplashTest.assertOpens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestBase {

	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private LinearLayout blocks;

	private void start(int blockCount) throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		blocks = (LinearLayout) main.findViewById(R.id.linear_home_page);
		// The blocks come from an HTTP answer, so the looper runs until their count matches;
		// advance then lets timers run and remaining requests finish.
		waitFor(() -> blocks.getChildCount() == blockCount);
		advance(Duration.ofMillis(100));
	}

	private Intent tap(View v) {
		v.performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	private int icon(int id) {
		// getCreatedFromResId gives the resource the drawable was made from, so it can be compared
		// with R.drawable ids.
		return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private boolean shown(int tab) {
		return ((FrameLayout) main.findViewById(R.id.frame_dynamic_view)).getChildAt(tab).getVisibility() == View.VISIBLE;
	}

	@Test
	public void blocksAreSizedByScreenWidthAndOpenByLinkType() throws Exception {
		start(2);
		int w = main.mScreenWidth;
		FocusMap carousel = (FocusMap) blocks.getChildAt(0);
		// Scaled from a 640-wide design with integer math, multiplying first. For example, a width
		// of 720 gives 300*720/640 = 337, since 337.5 is truncated.
		assertEquals(300 * w / 640, carousel.getLayoutParams().height);
		RelativeLayout block = (RelativeLayout) blocks.getChildAt(1);
		assertEquals(240 * w / 640, block.getLayoutParams().height);
		// The second child starts halfway across: 320 of 640.
		assertEquals(320 * w / 640, ((RelativeLayout.LayoutParams) block.getChildAt(1).getLayoutParams()).leftMargin);
		assertEquals(3, block.getChildCount());
		assertEquals(R.drawable.tab_1_1, icon(R.id.iv_home_page));
		assertEquals(R.drawable.tab_2_0, icon(R.id.iv_achieve_dream));

		ViewGroup pages = (ViewGroup) carousel.getChildAt(0);
		Intent i = tap(pages.getChildAt(0));
		assertOpens(WebActivity.class, i);
		assertEquals(server.base + "mobile/act.php", i.getStringExtra("http_url"));
		assertEquals("index", i.getStringExtra("share_type"));
		assertOpens(AchieveDreamDetailActivity.class, i = tap(pages.getChildAt(1)));
		assertEquals("1", i.getStringExtra("aid"));
		assertOpens(ComboActivity.class, i = tap(block.getChildAt(1)));
		assertEquals("1", i.getStringExtra("wenanid"));
		assertEquals("2", tap(block.getChildAt(2)).getStringExtra("aid"));
		// The first child of the block opens no activity but switches the main screen to tab 1.
		assertNull(tap(block.getChildAt(0)));
		assertTrue("the dream tab", shown(1));
		assertEquals(R.drawable.tab_2_1, icon(R.id.iv_achieve_dream));
	}

	@Test
	public void pullDownReloadsTheHomePage() throws Exception {
		start(2);
		JSONArray home = server.db.getJSONArray("home");
		// Drops the first block and gives the first item of the remaining block a web link, so the
		// reload shows one block whose tap opens that URL.
		home.remove(0);
		home.getJSONObject(0).getJSONArray("content").getJSONObject(0).put("link_type", 1).put("link_value", "http://x/");
		View scroll = main.findViewById(R.id.scroll_home_page);
		long t = SystemClock.uptimeMillis();
		// A downward drag from y=20 through 60 and 100 to 440, then a release: 420 pixels with
		// rising timestamps.
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		for (int y : new int[] {60, 100, 440}) {
			scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 440, 0));
		// A second of looper time lets the refresh run and its request be answered.
		advance(Duration.ofSeconds(1));
		assertEquals(1, blocks.getChildCount());
		Intent i = tap(((ViewGroup) blocks.getChildAt(0)).getChildAt(0));
		assertEquals("http://x/", i.getStringExtra("http_url"));
		assertEquals("taocan", i.getStringExtra("share_type"));
	}

	private void dots(int v) throws Exception {
		waitFor(() -> main.findViewById(R.id.iv_point1).getVisibility() == v && main.findViewById(R.id.iv_point2).getVisibility() == v);
	}

	@Test
	public void unreadDotsAndTabSwitching() throws Exception {
		signIn("13800000001");
		start(2);
		dots(View.VISIBLE);
		// Each row holds the icon view to tap, the index of the tab that must show, and the
		// drawable its icon must then use.
		int[][] tabs = {{R.id.iv_community, 2, R.drawable.tab_3_1}, {R.id.iv_my_account, 3, R.drawable.tab_4_1},
				{R.id.iv_achieve_dream, 1, R.drawable.tab_2_1}, {R.id.iv_home_page, 0, R.drawable.tab_1_1}};
		for (int[] tab : tabs) {
			// Moves looper time 600 ms and answers pending requests before each tap.
			advance(Duration.ofMillis(600));
			main.findViewById(tab[0]).performClick();
			assertTrue(shown(tab[1]));
			assertEquals(tab[2], icon(tab[0]));
		}
		settle();
		// Two requests: one at start, and one when the loop ends back on the home tab.
		assertEquals("again on the home tab", 2, Collections.frequency(server.log, "api/newindex_08"));

		signIn("13800000002");
		// Signed in as a second seed user; pause and resume make the screen look again, and the
		// dots must go.
		controller.pause().resume();
		dots(View.GONE);
	}

	@Test
	public void locationGoesIntoTheSession() throws Exception {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.23);
		here.setLongitude(121.47);
		shadowOf((LocationManager) getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		start(2);
		Session s = Session.get(main);
		// The latitude is read back as getLocation_x, and the GPS string is "latitude,longitude".
		assertEquals(31.23, s.getLocation_x(), 1e-9);
		assertEquals("31.23,121.47", s.getGps());
		// No city comes back from the geocoder in this environment, so the city stays empty.
		assertEquals("the stand-in's geocoder knows no city", "", s.getCity());
	}

	/** System.exit is stopped by a guard, so the test JVM lives on. */
	@Test
	public void backTwiceExitsAndSignsOut() throws Exception {
		signIn("13800000001");
		start(2);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press is consumed and only shows a toast.
		assertTrue(main.dispatchKeyEvent(back));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		SecurityManager before = System.getSecurityManager();
		// Allows every permission but turns System.exit into a SecurityException naming the
		// status. The old manager is restored in finally, so later tests run normally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			main.dispatchKeyEvent(back);
			// fail throws an AssertionError, which the catch below does not take, so reaching this
			// line fails the test.
			fail("System.exit was not reached");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		assertTrue(main.isFinishing());
		assertFalse(Session.get(main).isLogin());
		// The signed-out state must also be written to the stored preferences, not only to the
		// Session.
		assertEquals("kept for the next start", false,
				SessionManager.get(main).readPreferences().get(SessionManager.P_ISLOGIN));
	}
}
