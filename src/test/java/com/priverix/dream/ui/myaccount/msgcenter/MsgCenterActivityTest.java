/*
 * Tests the message centre, where isMsg true shows messages and false shows reminders. message
 * seeds entries on the server for user 10001, and unread counts the ones of a kind that the server
 * still marks unread. The tests cover newest-first paging with read marking, the screen each
 * reminder opens by type and info_type, and the signed-out and empty states. Paging reuses pullUp
 * from the fans test.
 */
package com.priverix.dream.ui.myaccount.msgcenter;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.priverix.dream.AppTestBase;
import com.priverix.dream.ui.MainActivity;
import com.priverix.dream.ui.WebActivity;
import com.priverix.dream.ui.achievedream.AchieveDreamDetailActivity;
import com.priverix.dream.ui.community.CommunityDetailItemActivity;
import com.priverix.dream.ui.myaccount.achievedreammoney.AchieveDreamMoneyActivity;
import com.priverix.dream.ui.myaccount.fansandattention.FansAndAttentionActivity;
import com.solvidor.dream.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.priverix.dream.ui.myaccount.fansandattention.FansAndAttentionActivityTest.pullUp;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MsgCenterActivityTest extends AppTestBase {

	private MsgCenterActivity open(boolean isMsg) throws Exception {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), MsgCenterActivity.class).putExtra("isMsg", isMsg);
		MsgCenterActivity a = Robolectric.buildActivity(MsgCenterActivity.class, it).setup().get();
		settle();
		frame();
		return a;
	}

	/**
	 * Every seeded message goes to 10001 unread, with talent_id 1 and url 7. Title and content are
	 * built from id so rows can be matched. org.json's put drops the key when given null, so a
	 * null infoType leaves info_type out.
	 */
	private void message(String id, String kind, String type, String infoType, String time) throws Exception {
		server.db.getJSONArray("messages").put(new JSONObject().put("id", id).put("to", "10001").put("kind", kind).put("read", false)
				.put("type", type).put("info_type", infoType).put("talent_id", "1").put("huodongsubject", "标题" + id)
				.put("content", "内容" + id).put("time", time).put("url", "7"));
	}

	/**
	 * Reads the server's db, not the screen: it counts messages to 10001 of this kind that are not
	 * yet read.
	 */
	private int unread(String kind) throws Exception {
		int n = 0;
		for (int i = 0; i < server.db.getJSONArray("messages").length(); i++) {
			JSONObject m = server.db.getJSONArray("messages").getJSONObject(i);
			n += "10001".equals(m.getString("to")) && kind.equals(m.getString("kind")) && !m.getBoolean("read") ? 1 : 0;
		}
		return n;
	}

	@Test
	public void messagesListNewestFirstPageByPageAndAreMarkedRead() throws Exception {
		// Twelve messages, each on its own day, join the seeded ones so that their order is fixed.
		for (int i = 10; i < 22; i++) {
			message("m" + i, "xiaoxi", "1", null, "2026-11-" + i + " 10:00:00");
		}
		signIn("13800000001");
		MsgCenterActivity a = open(true);
		assertEquals("消息", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.lv);
		ListView list = lv.getRefreshableView();
		// Converts the first item position after the headers into a child index.
		View first = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
		assertEquals("烘焙师阿杰 赞了你的才艺", ((TextView) first.findViewById(R.id.tv_subject)).getText().toString());
		assertEquals("2026-12-08 09:00:00", ((TextView) first.findViewById(R.id.tv_date)).getText().toString());
		assertEquals("今天画了一幅日落", ((TextView) first.findViewById(R.id.tv_content)).getText().toString());
		// After the first page four are still unread; loading the second page must bring the count
		// to 0.
		assertEquals(4, unread("xiaoxi"));

		pullUp(lv);
		waitFor(() -> frame() && unread("xiaoxi") == 0);
		frame();
		// the list itself shows the second page: its last row is the oldest message
		assertEquals(14 + 2, list.getCount());
		for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			list.scrollListBy(list.getHeight());
		}
		// Index of the last item row: skips the footer and converts the position into a child
		// index.
		View last = list.getChildAt(list.getCount() - 1 - list.getFooterViewsCount() - list.getFirstVisiblePosition());
		assertEquals("标题m10", ((TextView) last.findViewById(R.id.tv_subject)).getText().toString());

		pullUp(lv);
		waitFor(() -> "已经到底了".equals(ShadowToast.getTextOfLatestToast()));
		// As in the fans list, an empty page turns pull-up off.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, lv.getMode());
	}

	@Test
	public void aMessageOpensItsTargetByTypeAndKey() throws Exception {
		// The times fall by an hour each, so a to e list in that order ahead of the seeded
		// reminders.
		message("a", "xitong", "11", "dreamcommunity", "2026-12-09 06:00:00");
		message("b", "xitong", "11", "fenslist", "2026-12-09 05:00:00");
		message("c", "xitong", "4", null, "2026-12-09 04:00:00");
		message("d", "xitong", "2", null, "2026-12-09 03:00:00");
		message("e", "xitong", "11", "productdetail", "2026-12-09 02:00:00");
		signIn("13800000001");
		MsgCenterActivity a = open(false);
		assertEquals("提醒", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.lv)).getRefreshableView();
		// rows after a, b, c, d, e: the seed's product reminder (type 6), dream money (11) and guide page (1)
		Intent[] opened = new Intent[8];
		// Clicks eight rows in order, scrolling half a screen whenever the next one is at or past
		// the last visible position so that its child exists.
		for (int i = 0; i < opened.length; i++) {
			int position = i + list.getHeaderViewsCount();
			if (position >= list.getLastVisiblePosition()) {
				list.scrollListBy(list.getHeight() / 2);
			}
			list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
			opened[i] = shadowOf(a).getNextStartedActivity();
		}
		assertEquals(MainActivity.class.getName(), opened[0].getComponent().getClassName());
		// Launches the intent from the first reminder to check that MainActivity shows the
		// community tab's selected icon.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, opened[0]).setup().get();
		settle();
		assertEquals(R.drawable.tab_3_1, shadowOf(((ImageView) main.findViewById(R.id.iv_community)).getDrawable()).getCreatedFromResId());

		assertEquals(FansAndAttentionActivity.class.getName(), opened[1].getComponent().getClassName());
		assertEquals(1, opened[1].getIntExtra("flag", 0));
		assertEquals("10001", opened[1].getStringExtra("p_uid"));
		assertEquals(FansAndAttentionActivity.class.getName(), opened[2].getComponent().getClassName());
		assertEquals("10001", opened[2].getStringExtra("p_uid"));
		assertEquals(CommunityDetailItemActivity.class.getName(), opened[3].getComponent().getClassName());
		assertEquals("1", opened[3].getStringExtra("talent_id"));
		// a product message carries its project's aid in url: the detail shows that project
		AchieveDreamDetailActivity detail = Robolectric.buildActivity(AchieveDreamDetailActivity.class, opened[4]).setup().get();
		settle();
		assertEquals("35000.00元 为「开一家花店」筹集圆梦金。", ((TextView) detail.findViewById(R.id.tv_money)).getText() + " "
				+ ((TextView) detail.findViewById(R.id.tv_subject)).getText());
		assertEquals(AchieveDreamDetailActivity.class.getName(), opened[5].getComponent().getClassName());
		// The seeded product reminder passes aid 2 in its intent.
		assertEquals("2", opened[5].getStringExtra("aid"));
		assertEquals(AchieveDreamMoneyActivity.class.getName(), opened[6].getComponent().getClassName());
		assertEquals(WebActivity.class.getName(), opened[7].getComponent().getClassName());
		assertEquals(server.base + "mobile/tiaokuan.php?subject=新手指南", opened[7].getStringExtra("http_url"));
	}

	@Test
	public void noRemindersShowsTheEmptyTextAndASignedOutListSaysWhy() throws Exception {
		// Signed out, opening the list only toasts a login prompt.
		open(true);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

		signIn("13800000002");
		// 10002 has no messages, so the empty text shows.
		MsgCenterActivity a = open(true);
		TextView empty = (TextView) a.findViewById(R.id.tv_no_data);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals("暂无消息", empty.getText().toString());
	}
}
