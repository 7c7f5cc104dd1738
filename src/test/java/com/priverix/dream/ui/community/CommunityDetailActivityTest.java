/*
 * Checks the user page screen. open starts it for a uid and waits until the alias is filled; the
 * tests then read the header, post rows and toasts, and follow the intents that taps start. The
 * list helpers pullUp, row, rows and text come from CommunityDetailItemActivityTest. tap spaces
 * each click 600 ms after the previous one, so no click falls inside the screen's repeat guard.
 * server supplies the fixture users, records follows and can have its handlers swapped.
 */
package com.priverix.dream.ui.community;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.priverix.dream.AppTestBase;
import com.priverix.dream.ui.LookupBigPicActivity;
import com.priverix.dream.ui.login.LoginActivity;
import com.priverix.dream.ui.myaccount.fansandattention.FansAndAttentionActivity;
import com.solvidor.dream.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import static com.priverix.dream.ui.community.CommunityDetailItemActivityTest.pullUp;
import static com.priverix.dream.ui.community.CommunityDetailItemActivityTest.row;
import static com.priverix.dream.ui.community.CommunityDetailItemActivityTest.rows;
import static com.priverix.dream.ui.community.CommunityDetailItemActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class CommunityDetailActivityTest extends AppTestBase {

	private CommunityDetailActivity open(String uid) throws Exception {
		final CommunityDetailActivity a = Robolectric.buildActivity(CommunityDetailActivity.class,
				new Intent().putExtra("is_show_talent", false).putExtra("uid", uid)).setup().get();
		// A non-empty alias marks that the user's header has been shown; settle then lets the rest
		// of the loading run.
		waitFor(() -> text(a, R.id.tv_alias).length() > 0);
		settle();
		return a;
	}

	/** Taps v after the screen's double-tap guard has passed, and gives the screen it started. */
	private Intent tap(CommunityDetailActivity a, View v) throws Exception {
		advance(Duration.ofMillis(600));
		v.performClick();
		settle();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void aUsersPageShowsTheirHeaderPostsAvatarAndLists() throws Exception {
		CommunityDetailActivity a = open("10001");
		assertEquals("梦想家小张", text(a, R.id.tv_alias));
		assertEquals("1", text(a, R.id.tv_attention));
		assertEquals("1", text(a, R.id.tv_fans));
		assertEquals("4", text(a, R.id.tv_dynamic));
		assertEquals("+ 关注", text(a, R.id.btn_attention));
		View avatar = a.findViewById(R.id.iv_head), fans = a.findViewById(R.id.linear_fans),
				follows = a.findViewById(R.id.linear_attention);
		PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.lv);
		assertEquals(4, rows(lv));
		assertEquals("记录一下今天的晚霞", text(row(lv, 0), R.id.tv_subject));
		row(lv, 0).performClick();
		// Row 0 carries talent_id 10, which is passed on to the screen it starts.
		assertEquals("10", shadowOf(a).getNextStartedActivity().getStringExtra("talent_id"));

		// All 4 posts came on the first page, so pulling up only brings the end toast.
		pullUp(lv);
		settle();
		assertEquals("已经到底咯", ShadowToast.getTextOfLatestToast());
		Intent pic = tap(a, avatar);
		assertEquals(LookupBigPicActivity.class.getName(), pic.getComponent().getClassName());
		// The avatar tap hands the picture viewer a one-item list holding only the user's avatar
		// from the fixture.
		assertEquals(Collections.singletonList(server.user("10001").getString("avatar")), pic.getStringArrayListExtra("piclist"));
		Intent list = tap(a, fans);
		assertEquals(FansAndAttentionActivity.class.getName(), list.getComponent().getClassName());
		// One list screen serves both counts and tells them apart by flag: 1 for fans here, 2 for
		// follows below. p_uid names whose lists they are.
		assertEquals(1, list.getIntExtra("flag", 0));
		assertEquals("10001", list.getStringExtra("p_uid"));
		assertEquals(2, tap(a, follows).getIntExtra("flag", 0));
	}

	@Test
	public void followAndUnfollowToggleWithTheFansCount() throws Exception {
		CommunityDetailActivity a = open("10001");
		// Signed out, the follow button leads only to sign-in.
		assertEquals(LoginActivity.class.getName(), tap(a, a.findViewById(R.id.btn_attention)).getComponent().getClassName());

		signIn("13800000002");
		a = open("10001");
		tap(a, a.findViewById(R.id.btn_attention));
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		assertEquals("取消关注", text(a, R.id.btn_attention));
		assertEquals("2", text(a, R.id.tv_fans));
		// The follow is stored on the viewer's own record: user 10002 now follows 10001. A fresh
		// open reads the button state back from there.
		assertEquals("[\"10001\"]", server.user("10002").getJSONArray("follows").toString());
		assertEquals("取消关注", text(open("10001"), R.id.btn_attention));

		// a still refers to the screen opened before the fresh one, so the unfollow runs on the
		// page that showed the follow.
		tap(a, a.findViewById(R.id.btn_attention));
		assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
		assertEquals("+ 关注", text(a, R.id.btn_attention));
		assertEquals("1", text(a, R.id.tv_fans));
		assertEquals(0, server.user("10002").getJSONArray("follows").length());
	}

	@Test
	public void aLikeOnAPostRowShowsOnTheRow() throws Exception {
		signIn("13800000002");
		CommunityDetailActivity a = open("10001");
		PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.lv);
		row(lv, 0).findViewById(R.id.iv_like).performClick();
		settle();
		View row = row(lv, 0);
		// The signed-in user had already liked this post, so the tap on iv_like removes the like.
		// The row shows the lower count and the not-liked icon, and the list keeps its 4 rows.
		assertEquals("2", text(row, R.id.tv_like_num));
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_not_like).getVisibility());
		assertEquals(4, rows(lv));
	}

	@Test
	public void theTitleBarStaysClearWhileTheHeaderIsAtTheTop() throws Exception {
		CommunityDetailActivity a = open("10002");
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.lv)).getRefreshableView();
		shadowOf(list).populateItems();
		long t = SystemClock.uptimeMillis();
		// A single move with the list still at its top must leave the title bar fully transparent,
		// with the white back arrow showing.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 50, 0));
		advance(Duration.ofMillis(100));
		assertEquals(0, a.findViewById(R.id.common_title_view).getBackground().getAlpha());
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_back_white).getVisibility());
	}

	@Test
	public void aLoadThatFailsStopsTheSpinner() throws Exception {
		CommunityDetailActivity a = open("10001");
		PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.lv);
		// The api/talent:list handler is replaced by one answering null, so the next page request
		// fails.
		server.add("api/talent:list", q -> null);
		pullUp(lv);
		settle();
		assertEquals(a.getString(R.string.network_exception), ShadowToast.getTextOfLatestToast());
		// The failure must stop the pull-up spinner as well as show the network error toast.
		assertFalse(lv.isRefreshing());
	}
}
