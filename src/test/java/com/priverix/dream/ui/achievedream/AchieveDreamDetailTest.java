/*
 * Drives the project detail screen against the server: each test opens it through detail(), which
 * returns once the screen's first requests are answered, then reads bound text, list counts and
 * the web view, and taps views to check the Intent started next. tap() clicks a view and pops the
 * next started Intent, so each tap consumes one queued start, or gives null when nothing was
 * started. One test holds the server's lock to tap before any answer arrives; another walks the
 * video player through play, full screen, rotation and close.
 */
package com.priverix.dream.ui.achievedream;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.priverix.dream.common.QUrl;
import com.priverix.dream.ui.WebActivity;
import com.priverix.dream.ui.achievedream.investor.InvestorActivity;
import com.priverix.dream.ui.community.CommunityDetailActivity;
import com.priverix.dream.ui.myaccount.showtalent.ShowTalentActivity;
import com.solvidor.dream.R;
import com.umeng.socialize.ShareAction;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AchieveDreamDetailTest extends DreamTestBase {

	/**
	 * getNextStartedActivity removes the Intent it returns, so consecutive taps each see their own
	 * start, and a click that starts nothing yields null.
	 */
	static Intent tap(AchieveDreamDetailActivity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void detailShowsEveryPartAndEachTapOpensItsScreen() throws Exception {
		AchieveDreamDetailActivity a = detail("2");
		assertEquals("10000.00元", text(a, R.id.tv_money));
		assertEquals("9%", text(a, R.id.tv_pc));
		assertEquals("26岁", text(a, R.id.tv_age));
		assertEquals("6个月", text(a, R.id.tv_timerate));
		assertEquals("成都", text(a, R.id.tv_city));
		assertEquals("追梦人小李", text(a, R.id.tv_nick));
		assertEquals("为「骑行川藏线」筹集圆梦金。", text(a, R.id.tv_subject));
		assertEquals("一路骑行，一路记录。", text(a, R.id.tv_introduction));
		assertEquals(3, ((LinearLayout) a.findViewById(R.id.ll_img)).getChildCount());
		ListView combos = (ListView) a.findViewById(R.id.lv_taocan), mentors = (ListView) a.findViewById(R.id.lv_mentor);
		ListView investors = (ListView) a.findViewById(R.id.lv);
		assertEquals(2, combos.getCount());
		assertEquals(2, mentors.getCount());
		assertEquals(3, investors.getCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.fl_video).getVisibility());
		assertEquals(QUrl.productInfoDetail + "?aid=2", shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl());
		assertEquals("分享", text(a, R.id.tv_right));

		assertEquals(DreamerDetailActivity.class.getName(), tap(a, R.id.linear_dreamer_detail).getComponent().getClassName());
		// Four different views all open the investor list, and each must pass the project's aid
		// along.
		for (int id : new int[] {R.id.ll_touziren, R.id.ll_touziren_all, R.id.rl_lv, R.id.linear_look_all_investors}) {
			Intent i = tap(a, id);
			assertEquals(InvestorActivity.class.getName(), i.getComponent().getClassName());
			assertEquals("2", i.getStringExtra("aid"));
		}
		investors.performItemClick(null, 0, 0);
		assertEquals(InvestorActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		Intent i = tap(a, R.id.ll_caiyi);
		assertEquals(CommunityDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("10002", i.getStringExtra("uid"));
		// The combo name handles its own click rather than the list's item click, so a row is
		// built with getView for position 0 and its name view is clicked directly.
		combos.getAdapter().getView(0, null, combos).findViewById(R.id.tv_taocan_name).performClick();
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(server.base + "mobile/combo.php?id=1", i.getStringExtra("http_url"));
		mentors.performItemClick(null, 1, 1);
		assertEquals(QUrl.mentor + "2", shadowOf(a).getNextStartedActivity().getStringExtra("http_url"));

		// act waits until api/aboutshare is answered, and only then are the result toast and the
		// last opened share, titled with the project's subject, checked.
		act(() -> a.findViewById(R.id.tv_right).performClick(), "api/aboutshare");
		assertEquals("WEIXIN 分享成功啦", toast());
		assertEquals("骑行川藏线", ShareAction.getLastOpened().getTitle());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void tapsBeforeTheDetailIsInOpenNothing() throws Exception {
		AchieveDreamDetailActivity a;
		synchronized (server) { // the server answers once the taps are done
			// The activity is built directly rather than through detail(), which would wait for
			// answers the server cannot give while this block holds its lock; so the taps below
			// start nothing and yield null.
			a = Robolectric.buildActivity(AchieveDreamDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
					AchieveDreamDetailActivity.class).putExtra("aid", "2")).setup().get();
			assertNull(tap(a, R.id.ll_caiyi));
			assertNull(tap(a, R.id.linear_dreamer_detail));
		}
		// Leaving the block lets the answers through, and settle lets the screen bind them, after
		// which the same tap opens the community page for uid 10002.
		settle();
		assertEquals("10002", tap(a, R.id.ll_caiyi).getStringExtra("uid"));
	}

	@Test
	public void ownProjectHidesInvestAndCompletedOneIsGrey() throws Exception {
		// This account's uid is 10001, the value sent in the web view's uid header below, and
		// project 1 is its own, so Invest is hidden.
		signIn("13800000001");
		AchieveDreamDetailActivity a = detail("1");
		assertEquals(View.GONE, a.findViewById(R.id.btn_invest).getVisibility());
		assertFalse(a.mLoadingDialog.isShowing());
		assertEquals("10001", shadowOf((WebView) a.findViewById(R.id.webView)).getLastAdditionalHttpHeaders().get("uid"));
		assertEquals(0, ((ListView) a.findViewById(R.id.lv_mentor)).getCount());
		assertEquals(View.GONE, a.findViewById(R.id.linear_look_all_investors).getVisibility());
		// On an own project ll_caiyi opens ShowTalentActivity instead of the community page.
		assertEquals(ShowTalentActivity.class.getName(), tap(a, R.id.ll_caiyi).getComponent().getClassName());

		// Project 3 is complete: the invest button carries the completed label and has no click
		// listener at all.
		a = detail("3");
		Button invest = (Button) a.findViewById(R.id.btn_invest);
		assertEquals("已圆梦", invest.getText().toString());
		assertFalse(invest.hasOnClickListeners());
	}

	@Test
	public void videoPlaysGoesFullScreenRotatesAndCloses() throws Exception {
		AchieveDreamDetailActivity a = detail("2");
		View player = a.findViewById(R.id.video_player_item_1);
		// Play hides the button, shows the player and asks for landscape; asking does not turn the
		// device, so the test turns it with rotate.
		a.findViewById(R.id.play_btn).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.play_btn).getVisibility());
		assertEquals(View.VISIBLE, player.getVisibility());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		rotate(a, "+land");
		assertEquals(View.GONE, a.findViewById(R.id.part_1).getVisibility());
		assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

		// Expand toggles: from full screen it asks for portrait, and once rotated back the player
		// is sized to a 4:3 box.
		player.findViewById(R.id.iv_expand).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
		rotate(a, "+port");
		assertEquals(View.VISIBLE, a.findViewById(R.id.part_4).getVisibility());
		// The double overload with a delta of 1 absorbs integer rounding, e.g. a 480 px wide
		// player must be 359 to 361 px high.
		assertEquals(player.getLayoutParams().width * 3 / 4, player.getLayoutParams().height, 1);
		player.findViewById(R.id.iv_expand).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());

		// Close undoes everything play did: player gone, play button and background back, and
		// portrait asked for.
		player.findViewById(R.id.iv_close).performClick();
		assertEquals(View.GONE, player.getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.play_btn).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_video_background).getVisibility());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
	}
}
