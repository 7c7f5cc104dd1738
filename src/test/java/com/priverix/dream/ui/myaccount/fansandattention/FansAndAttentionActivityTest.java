/*
 * Tests the fans and follow lists. It covers the titles and rows, the follow button toggling
 * through the server, paging by pull-up, the button hidden only on one's own row, row taps opening
 * a user's page, and the signed-out path. open launches the screen with flag (1 shows the fans
 * title, 2 the follow title) and p_uid. row and button read what is currently laid out, and
 * pullUp, shared with the message tests, pages by dispatching touch events.
 */
package com.priverix.dream.ui.myaccount.fansandattention;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.priverix.dream.AppTestBase;
import com.priverix.dream.ui.community.CommunityDetailActivity;
import com.priverix.dream.ui.login.LoginActivity;
import com.priverix.dream.ui.myaccount.showtalent.ShowTalentActivity;
import com.solvidor.dream.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FansAndAttentionActivityTest extends AppTestBase {

	private FansAndAttentionActivity open(int flag, String uid) throws Exception {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), FansAndAttentionActivity.class)
				.putExtra("flag", flag).putExtra("p_uid", uid);
		FansAndAttentionActivity a = Robolectric.buildActivity(FansAndAttentionActivity.class, it).setup().get();
		// settle and frame run before returning so the list's rows are laid out when a test reads
		// them.
		settle();
		frame();
		return a;
	}

	/** The list row (header rows aside) showing this user's nickname. */
	private static View row(FansAndAttentionActivity a, String nickname) {
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.lv)).getRefreshableView();
		// Searches only the laid-out children, so a row scrolled away yields null. Header children
		// have no tv_nickname and are skipped by the null check.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.tv_nickname);
			if (name != null && nickname.contentEquals(name.getText())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static String button(View row) {
		// Returns null for a missing row, so waitFor predicates keep retrying instead of throwing.
		return row == null ? null : ((TextView) row.findViewById(R.id.btn)).getText().toString();
	}

	@Test
	public void fansListShowsTheFansAndTheRowButtonFollowsAndUnfollows() throws Exception {
		signIn("13800000001");
		FansAndAttentionActivity a = open(1, "10001");
		assertEquals("粉丝列表", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		View fan = row(a, "烘焙师阿杰");
		assertEquals("梦想是开一家面包店。", ((TextView) fan.findViewById(R.id.tv_subject)).getText().toString());
		assertEquals("关  注", button(fan));

		// The follow is asynchronous. waitFor redraws until the row, looked up again because it
		// may have been rebound, shows the other label.
		fan.findViewById(R.id.btn).performClick();
		waitFor(() -> frame() && "取消关注".equals(button(row(a, "烘焙师阿杰"))));
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		// The server records the follow in user 10001's follows array.
		assertTrue(server.user("10001").getJSONArray("follows").toString().contains("10003"));

		row(a, "烘焙师阿杰").findViewById(R.id.btn).performClick();
		waitFor(() -> frame() && "关  注".equals(button(row(a, "烘焙师阿杰"))));
		assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void longListPagesAndHidesTheButtonOnlyOnOnesOwnRow() throws Exception {
		// Eleven more fans of 10002 join the seeded ones to make thirteen: a page of ten, then
		// three.
		for (int i = 0; i < 11; i++) {
			server.db.getJSONArray("users").put(new JSONObject().put("uid", "2000" + i).put("alias", "粉丝" + i)
					.put("avatar", server.base + "pic/888888/f.png").put("follows", new JSONArray().put("10002")));
		}
		signIn("13800000001");
		FansAndAttentionActivity a = open(1, "10002");
		PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.lv);
		ListView list = lv.getRefreshableView();
		// The signed-in user's own row hides its button, while other users' rows show it.
		assertEquals(View.GONE, row(a, "梦想家小张").findViewById(R.id.btn).getVisibility());
		assertEquals(View.VISIBLE, row(a, "烘焙师阿杰").findViewById(R.id.btn).getVisibility());
		// scrolling hands one's own (recycled) row to other users: their button must show
		list.scrollListBy(300);
		// Rows off screen come back null and pass; any row that is shown must have a visible
		// button.
		for (int i = 0; i < 8; i++) {
			View r = row(a, "粉丝" + i);
			assertTrue("粉丝" + i, r == null || r.findViewById(R.id.btn).getVisibility() == View.VISIBLE);
		}

		// Ten rows plus two non-row views.
		assertEquals(10 + 2, list.getCount());
		pullUp(lv);
		waitFor(() -> list.getCount() == 13 + 2);
		pullUp(lv);
		// The third page is empty, so a toast appears and the mode drops to pull-from-start,
		// turning pull-up off.
		waitFor(() -> "没有更多".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, lv.getMode());
	}

	@Test
	public void followListRowsOpenTheUsersPage() throws Exception {
		signIn("13800000003");
		FansAndAttentionActivity a = open(2, "10003");
		assertEquals("关注列表", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("取消关注", button(row(a, "追梦人小李")));
		row(a, "追梦人小李").performClick();
		// Another user's row opens CommunityDetailActivity with their uid and is_show_talent
		// false. One's own row, below, opens ShowTalentActivity with it true.
		Intent other = shadowOf(a).getNextStartedActivity();
		assertEquals(CommunityDetailActivity.class.getName(), other.getComponent().getClassName());
		assertEquals("10002", other.getStringExtra("uid"));
		assertFalse(other.getBooleanExtra("is_show_talent", true));

		FansAndAttentionActivity fans = open(1, "10001");
		row(fans, "烘焙师阿杰").performClick();
		Intent own = shadowOf(fans).getNextStartedActivity();
		assertEquals(ShowTalentActivity.class.getName(), own.getComponent().getClassName());
		assertTrue(own.getBooleanExtra("is_show_talent", false));
	}

	@Test
	public void signedOutFollowAsksForLoginAndAnEmptyListSaysSo() throws Exception {
		// Signed out, the follow button opens LoginActivity and sends no addattention request.
		FansAndAttentionActivity a = open(1, "10001");
		row(a, "烘焙师阿杰").findViewById(R.id.btn).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertFalse(server.log.toString().contains("addattention"));

		// 10002 follows no one, so the follow list shows its empty text.
		FansAndAttentionActivity none = open(2, "10002");
		TextView empty = (TextView) none.findViewById(R.id.tv_no_data);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals("暂无关注", empty.getText().toString());
	}

	/** Scrolls the list to its end and drags it up, as a user loads the next page. */
	public static void pullUp(PullToRefreshListView lv) {
		ListView list = lv.getRefreshableView();
		// Draws a frame first so the list has a size, then scrolls a screen at a time, at most 20
		// times, until the last row is visible.
		frame();
		for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			list.scrollListBy(list.getHeight());
		}
		long t = SystemClock.uptimeMillis();
		// Starts 10 px above the bottom and moves up 60 px every 10 ms, ten times, for 600 px in
		// all. It lifts at that point 20 ms later, a drag past the end that the wrapper treats as
		// pull-up.
		int x = lv.getWidth() / 2, y = lv.getHeight() - 10;
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - 60 * i, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 600, 0));
	}
}
