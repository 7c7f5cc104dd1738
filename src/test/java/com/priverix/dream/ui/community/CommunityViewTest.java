/*
 * Drives the community tab of the main screen. community builds MainActivity, keeps its controller
 * in main and opens the tab; every other helper reads through main, so community must run first in
 * each test. feed finds a pager page by the tag FragmentPagerAdapter gives its fragments, cards
 * returns the container of shown cards, card finds one by its text and next pops the latest
 * started screen. back runs the screen through a return to the foreground, which is how the tests
 * make it pick up a sign-in or changed server data.
 */
package com.priverix.dream.ui.community;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.priverix.dream.AppTestBase;
import com.priverix.dream.ui.MainActivity;
import com.priverix.dream.ui.login.LoginActivity;
import com.priverix.dream.ui.myaccount.msgcenter.MsgCenterActivity;
import com.priverix.dream.ui.myaccount.showtalent.PublishTalentActivity;
import com.priverix.dream.ui.myaccount.showtalent.ShowTalentActivity;
import com.priverix.dream.ui.waterfall.XListView;
import com.solvidor.dream.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.priverix.dream.ui.community.CommunityDetailItemActivityTest.drag;
import static com.priverix.dream.ui.community.CommunityDetailItemActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommunityViewTest extends AppTestBase {

	private ActivityController<MainActivity> main;

	/** The main screen on the community tab. */
	private MainActivity community() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.iv_community).performClick();
		settle();
		return main.get();
	}

	/** Back on the main screen after another one (the sign-in screen, say). */
	private void back() throws Exception {
		// The full stop-and-restart sequence is used, not just pause and resume, so the screen
		// goes through the same callbacks as when a screen started over it closes.
		main.pause().stop().restart().start().resume();
		settle();
	}

	/** The feed in the pager: 0 hot, 1 follows, 2 new. */
	private View feed(int i) {
		// Only a page the pager has created has a fragment under this tag. For any other index the
		// lookup gives null and getView fails.
		return main.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + i).getView();
	}

	private static ViewGroup cards(View feed) {
		return (ViewGroup) feed.findViewById(R.id.xlistview_columns);
	}

	private static Object adapter(View feed) {
		return ((XListView) feed.findViewById(R.id.gv)).getAdapter();
	}

	private static View card(View feed, String text) {
		for (int i = 0; i < cards(feed).getChildCount(); i++) {
			if (text.equals(text(cards(feed).getChildAt(i), R.id.tv_background))) {
				return cards(feed).getChildAt(i);
			}
		}
		// Failing here with the text keeps a missing card from turning into a later null error.
		throw new AssertionError("no card " + text);
	}

	private Intent next() {
		return shadowOf(main.get()).getNextStartedActivity();
	}

	@Test
	public void hotAndNewFeedsPageAndReloadOnPullDown() throws Exception {
		JSONArray posts = server.db.getJSONArray("posts");
		server.db.put("posts", new JSONArray());
		MainActivity a = community();
		assertEquals(View.VISIBLE, feed(0).findViewById(R.id.tv_no_data).getVisibility());
		server.db.put("posts", posts);
		// Dragging down from near the top of the grid pulls it to reload, now with the posts
		// restored.
		drag(feed(0).findViewById(R.id.gv), 10, 800);
		settle();
		assertEquals(View.GONE, feed(0).findViewById(R.id.tv_no_data).getVisibility());
		// The first load shows 10 cards; the footer click below adds the next 2, making 12.
		assertEquals(10, cards(feed(0)).getChildCount());
		assertEquals("记录一下今天的晚霞", text(cards(feed(0)).getChildAt(0), R.id.tv_background));
		assertEquals("3", text(cards(feed(0)).getChildAt(0), R.id.tv_like_num));
		Object hot = adapter(feed(0));
		feed(0).findViewById(R.id.xlistview_footer_content).performClick();
		settle();
		assertEquals(12, cards(feed(0)).getChildCount());
		// Paging appends through the same adapter object rather than replacing it.
		assertSame(hot, adapter(feed(0)));
		feed(0).findViewById(R.id.xlistview_footer_content).performClick();
		settle();
		assertEquals("已经到底了", ShadowToast.getTextOfLatestToast());
		// the feed empties: the old cards go
		server.db.put("posts", new JSONArray());
		drag(feed(0).findViewById(R.id.gv), 10, 800);
		settle();
		// 0 cards means the pull-down reload replaces the list even when the answer is empty,
		// rather than keeping the old cards.
		assertEquals(0, cards(feed(0)).getChildCount());
		server.db.put("posts", posts);

		a.findViewById(R.id.tv_new).performClick();
		settle();
		assertEquals(0xffff5e45, ((TextView) a.findViewById(R.id.tv_new)).getCurrentTextColor());
		// Switching to the new tab moves the underline: line_3 shows and line_1 hides.
		assertEquals(View.VISIBLE, a.findViewById(R.id.line_3).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.line_1).getVisibility());
		assertEquals("读完了一本好书", text(cards(feed(2)).getChildAt(0), R.id.tv_background));
		Object fresh = adapter(feed(2));
		feed(2).findViewById(R.id.xlistview_footer_content).performClick();
		settle();
		assertEquals(12, cards(feed(2)).getChildCount());
		assertSame(fresh, adapter(feed(2)));
		server.db.put("posts", new JSONArray());
		drag(feed(2).findViewById(R.id.gv), 10, 800);
		settle();
		assertEquals(0, cards(feed(2)).getChildCount());
	}

	@Test
	public void theFollowsFeedAsksToSignInThenShowsTheFollowedUsersPosts() throws Exception {
		community().findViewById(R.id.tv_attention).performClick();
		settle();
		assertEquals("您还没有登录,请先登录!", text(feed(1), R.id.tv_no_data));
		feed(1).findViewById(R.id.tv_login).performClick();
		Intent login = next();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("is_return", false));

		signIn("13800000001");
		back();
		assertEquals(View.GONE, feed(1).findViewById(R.id.tv_login).getVisibility());
		// After back, the follows feed loads for user 10001: 4 cards, the first from user 10002
		// with talent 11.
		assertEquals(4, cards(feed(1)).getChildCount());
		cards(feed(1)).getChildAt(0).performClick();
		Intent page = next();
		assertEquals(CommunityDetailActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("10002", page.getStringExtra("uid"));
		assertEquals("11", page.getStringExtra("talent_id"));

		// following no one: the old cards go and the empty text shows
		server.user("10001").put("follows", new JSONArray());
		back();
		assertEquals("暂时还没动态,去关注别人吧!", text(feed(1), R.id.tv_no_data));
		assertEquals(View.VISIBLE, feed(1).findViewById(R.id.tv_no_data).getVisibility());
		assertEquals(0, cards(feed(1)).getChildCount());
	}

	@Test
	public void theBadgeShowsUnreadMessagesAndTheTitleButtonsNeedSignIn() throws Exception {
		MainActivity a = community();
		View tab = (View) a.findViewById(R.id.view_pager).getParent();
		ImageView msg = (ImageView) tab.findViewById(R.id.iv_add);
		// Signed out, the badge shows the no-messages icon, and both title buttons lead only to
		// sign-in.
		assertEquals(R.drawable.icon_msg_no, shadowOf(msg.getDrawable()).getCreatedFromResId());
		msg.performClick();
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
		tab.findViewById(R.id.iv_add_talent).performClick();
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());

		signIn("13800000001");
		// One unread xiaoxi message addressed to 10001 is enough to switch the badge icon after
		// back.
		server.db.getJSONArray("messages").put(new JSONObject().put("to", "10001").put("kind", "xiaoxi").put("read", false));
		back();
		assertEquals(R.drawable.icon_msg_yes, shadowOf(msg.getDrawable()).getCreatedFromResId());
		msg.performClick();
		Intent center = next();
		assertEquals(MsgCenterActivity.class.getName(), center.getComponent().getClassName());
		assertTrue(center.getBooleanExtra("isMsg", false));
		tab.findViewById(R.id.iv_add_talent).performClick();
		assertEquals(PublishTalentActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void aLikeOnACardTogglesAndReloadsTheFeed() throws Exception {
		community();
		// Signed out, a like tap on a card leads only to sign-in.
		card(feed(0), "记录一下今天的晚霞").findViewById(R.id.iv_not_like).performClick();
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());

		signIn("13800000002");
		back();
		// User 10002 has already liked this post, so iv_like removes the like and the count goes
		// from 3 to 2; liking again gives 3.
		card(feed(0), "记录一下今天的晚霞").findViewById(R.id.iv_like).performClick();
		settle();
		assertEquals("已取消点赞", ShadowToast.getTextOfLatestToast());
		// Each check finds the card again by its text, because the feed reloads after a like and
		// the earlier card view may have been replaced.
		View card = card(feed(0), "记录一下今天的晚霞");
		assertEquals("2", text(card, R.id.tv_like_num));
		assertEquals(View.VISIBLE, card.findViewById(R.id.iv_not_like).getVisibility());
		card.findViewById(R.id.iv_not_like).performClick();
		settle();
		assertEquals("已点赞", ShadowToast.getTextOfLatestToast());
		card = card(feed(0), "记录一下今天的晚霞");
		assertEquals("3", text(card, R.id.tv_like_num));
		assertEquals(View.VISIBLE, card.findViewById(R.id.iv_like).getVisibility());

		// The comment icon opens the post with talent_id 10, while tapping this other card opens
		// ShowTalentActivity.
		card.findViewById(R.id.iv_msg).performClick();
		assertEquals("10", next().getStringExtra("talent_id"));
		card(feed(0), "第一次做出了法棍").performClick();
		assertEquals(ShowTalentActivity.class.getName(), next().getComponent().getClassName());
	}
}
