/*
 * Tests the single post screen and also holds the helpers the other community tests share: drag,
 * pullUp, row, rows and text drive and read a laid-out list under Robolectric. open starts the
 * screen for a talent_id and waits until it shows either the post or the deleted notice; send
 * types into the comment box and submits. comments and comment reach straight into server.db, so a
 * test can seed comments before opening and check afterwards what was stored. Tests that sign in
 * open the screen again afterwards so that it picks up the new user.
 */
package com.priverix.dream.ui.community;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.priverix.dream.AppTestBase;
import com.priverix.dream.common.widget.MyGridView;
import com.priverix.dream.server.DreamServer;
import com.priverix.dream.ui.LookupBigPicActivity;
import com.priverix.dream.ui.community.accuse.AccuseActivity;
import com.priverix.dream.ui.community.like.LikeActivity;
import com.priverix.dream.ui.login.LoginActivity;
import com.priverix.dream.ui.myaccount.showtalent.ShowTalentActivity;
import com.solvidor.dream.R;
import com.umeng.socialize.ShareAction;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommunityDetailItemActivityTest extends AppTestBase {

	/** A finger pressed at y=from and moved to y=to in 40 steps, then lifted. */
	static void drag(View v, int from, int to) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
		// Moves are spread evenly with integer maths. From 790 to 0, step 1 lands at 790 +
		// (-790)/40 = 790 - 19 = 771, and step 40 lands exactly at 0. Every event shares the one
		// timestamp t.
		for (int i = 1; i <= 40; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, from + (to - from) * i / 40, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, to, 0));
	}

	/** Scrolls to the end of the list and pulls it up. */
	static void pullUp(PullToRefreshListView p) {
		ListView lv = p.getRefreshableView();
		// Selecting the last item and populating the list puts its end on screen. The upward drag
		// from just above the bottom edge to the top then counts as a pull from the end.
		lv.setSelection(lv.getCount() - 1);
		shadowOf(lv).populateItems();
		drag(p, p.getHeight() - 10, 0);
	}

	/** Row i of the list's adapter (headers not counted), scrolled into view. */
	static View row(PullToRefreshListView p, int i) {
		ListView lv = p.getRefreshableView();
		lv.setSelection(lv.getHeaderViewsCount() + i);
		shadowOf(lv).populateItems();
		// Children are indexed from the first visible position, not from the adapter. With one
		// header, i = 3 and the first visible position at 2, the child wanted is 1 + 3 - 2 = 2.
		return lv.getChildAt(lv.getHeaderViewsCount() + i - lv.getFirstVisiblePosition());
	}

	static int rows(PullToRefreshListView p) {
		ListView lv = p.getRefreshableView();
		// Only adapter rows count: a list reporting 12 items with one header and one footer has 10
		// rows.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	static String text(View v, int id) {
		// Works for any TextView, EditText included, which is how the cleared comment box is read;
		// any other view type fails the cast.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private CommunityDetailItemActivity open(String talentId) throws Exception {
		final CommunityDetailItemActivity a = Robolectric.buildActivity(CommunityDetailItemActivity.class,
				new Intent().putExtra("talent_id", talentId)).setup().get();
		// A deleted post never fills tv_day, so a shown delete notice also ends the wait; the
		// delete test reopens such a post.
		waitFor(() -> text(a, R.id.tv_day).length() > 0 || a.findViewById(R.id.tv_delete).isShown());
		settle();
		return a;
	}

	private void send(CommunityDetailItemActivity a, String text) throws Exception {
		((EditText) a.findViewById(R.id.et_submit_content)).setText(text);
		a.findViewById(R.id.tv_submit).performClick();
		settle();
	}

	private JSONArray comments(int talentId) throws Exception {
		// Posts are found by position, with talent_id n taken to sit at index n - 1. The delete
		// test shows the array shifting once a post is removed, leaving talent 2 at index 0.
		return server.db.getJSONArray("posts").getJSONObject(talentId - 1).getJSONArray("comments");
	}

	private void comment(int talentId, String id, String uid, String text) throws Exception {
		// A seeded comment has reply_uid "0", while a reply sent through the screen stores the uid
		// it answers, as the reply test checks.
		comments(talentId).put(new JSONObject().put("comment_id", id).put("uid", uid).put("content", text).put("reply_uid", "0"));
	}

	@Test
	public void detailShowsThePostItsPicturesAndItsLikers() throws Exception {
		CommunityDetailItemActivity a = open("3");
		assertEquals("烘焙师阿杰", text(a, R.id.tv_nickname));
		assertEquals("弹了一首新写的歌", text(a, R.id.tv_subject));
		assertEquals("2", text(a, R.id.tv_like_num));
		assertEquals("0", text(a, R.id.tv_msg_num));
		// Post 3 has two likers, one head each, and the delete control stays hidden while nobody
		// is signed in.
		assertEquals(2, ((LinearLayout) a.findViewById(R.id.ll_heads)).getChildCount());
		assertEquals(View.GONE, a.findViewById(R.id.tv_delete_msg).getVisibility());
		MyGridView grid = (MyGridView) a.findViewById(R.id.gv);
		// Tapping picture 1 must open the viewer on that same picture. The intent carries current
		// 1 with the post's albums in order, and the viewer's pager starts at item 1.
		grid.performItemClick(null, 1, 1);
		Intent pic = shadowOf(a).getNextStartedActivity();
		assertEquals(LookupBigPicActivity.class.getName(), pic.getComponent().getClassName());
		assertEquals(1, pic.getIntExtra("current", -1));
		assertEquals(server.db.getJSONArray("posts").getJSONObject(2).getJSONArray("albums").getString(1),
				pic.getStringArrayListExtra("piclist").get(1));
		LookupBigPicActivity viewer = Robolectric.buildActivity(LookupBigPicActivity.class, pic).setup().get();
		assertEquals(1, ((ViewPager) viewer.findViewById(R.id.view_pager)).getCurrentItem());
		a.findViewById(R.id.ll_zan).performClick();
		assertEquals("3", shadowOf(a).getNextStartedActivity().getStringExtra("talent_id"));

		a = open("2");
		// Post 2 has one picture, shown through the single-image view rather than the grid. It
		// still hands the viewer a one-item list at index 0.
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_oneimg).getVisibility());
		a.findViewById(R.id.ll_oneimg).performClick();
		pic = shadowOf(a).getNextStartedActivity();
		assertEquals(0, pic.getIntExtra("current", -1));
		assertEquals(1, pic.getStringArrayListExtra("piclist").size());
	}

	@Test
	public void likeAndUnlikeToggleTheCountIconsAndLikers() throws Exception {
		CommunityDetailItemActivity a = open("3");
		a.findViewById(R.id.iv_not_like).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		signIn("13800000001");
		a = open("3");
		// User 10001 has already liked post 3, so this tap removes the like. The count drops from
		// 2 to 1, one liker head goes and praise keeps only 10002.
		a.findViewById(R.id.iv_like).performClick();
		settle();
		assertEquals("已取消点赞", ShadowToast.getTextOfLatestToast());
		assertEquals("1", text(a, R.id.tv_like_num));
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_not_like).getVisibility());
		assertEquals(1, ((LinearLayout) a.findViewById(R.id.ll_heads)).getChildCount());
		assertEquals("[\"10002\"]", server.db.getJSONArray("posts").getJSONObject(2).getJSONArray("praise").toString());

		a.findViewById(R.id.iv_not_like).performClick();
		settle();
		assertEquals("已点赞", ShadowToast.getTextOfLatestToast());
		assertEquals("2", text(a, R.id.tv_like_num));
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_like).getVisibility());
		assertEquals(2, ((LinearLayout) a.findViewById(R.id.ll_heads)).getChildCount());
	}

	@Test
	public void aCommentMustBeNonEmptyAndAtMost144Characters() throws Exception {
		CommunityDetailItemActivity a = open("3");
		send(a, "好");
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		signIn("13800000001");
		a = open("3");
		// A text of only spaces counts as empty, because it is trimmed before the check.
		send(a, "   ");
		assertEquals("评论不能为空哦~~", ShadowToast.getTextOfLatestToast());
		String max = new String(new char[144]).replace('\0', '好');
		// 145 characters are refused, and nothing reaches the server: the stored comments stay at
		// 0.
		send(a, max + "好");
		assertEquals("评论字数不得超过144字", ShadowToast.getTextOfLatestToast());
		assertEquals(0, comments(3).length());

		// The padding spaces are trimmed, so the 146-character input is accepted and stored as
		// exactly the 144 characters.
		send(a, " " + max + " ");
		assertEquals(max, comments(3).getJSONObject(0).getString("content"));
		assertEquals("1", text(a, R.id.tv_msg_num));
		assertEquals("", text(a, R.id.et_submit_content));
		// the reloaded post hands the viewer each picture once
		((MyGridView) a.findViewById(R.id.gv)).performItemClick(null, 0, 0);
		assertEquals(2, shadowOf(a).getNextStartedActivity().getStringArrayListExtra("piclist").size());
		PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.lv_comment);
		assertEquals(max, text(row(lv, 0), R.id.tv_content));
	}

	@Test
	public void aCommentRowRepliesOpensTheCommenterAndDeletesOnlyOnesOwn() throws Exception {
		comment(3, "1", "10003", "欢迎评论");
		signIn("13800000001");
		CommunityDetailItemActivity a = open("3");
		PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.lv_comment);
		// Tapping another user's comment switches the box to reply mode and names the commenter in
		// the hint. After the send it goes back to 发送.
		row(lv, 0).performClick();
		assertEquals("回复", text(a, R.id.tv_submit));
		assertEquals("回复:烘焙师阿杰", ((EditText) a.findViewById(R.id.et_submit_content)).getHint().toString());
		send(a, "谢谢");
		assertEquals("10003", comments(3).getJSONObject(1).getString("reply_uid"));
		assertEquals("发送", text(a, R.id.tv_submit));
		// Newest comments come first, so the reply sits in row 0 and the original comment in row
		// 1.
		assertEquals(2, rows(lv));
		View reply = row(lv, 0);
		assertEquals("烘焙师阿杰", text(reply, R.id.tv_replyname));
		assertEquals("：谢谢", text(reply, R.id.tv_content));

		// The reply is the user's own, so tapping it only warns and leaves the box in send mode.
		reply.performClick();
		assertEquals("不能回复自己", ShadowToast.getTextOfLatestToast());
		assertEquals("发送", text(a, R.id.tv_submit));
		// The avatar on one's own comment opens ShowTalentActivity; another user's avatar opens
		// that user's page with their uid.
		reply.findViewById(R.id.iv_head).performClick();
		assertEquals(ShowTalentActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		row(lv, 1).findViewById(R.id.iv_head).performClick();
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(CommunityDetailActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("10003", page.getStringExtra("uid"));

		// A long press offers delete only on one's own comment: no dialog for row 1, a dialog for
		// row 0.
		row(lv, 1).performLongClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		row(lv, 0).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, comments(3).length());
		assertEquals(1, rows(lv));
		assertEquals("欢迎评论", text(row(lv, 0), R.id.tv_content));
	}

	@Test
	public void commentsPageOnPullUpAndAgainAfterANewComment() throws Exception {
		for (int i = 1; i <= 12; i++) {
			comment(5, "" + i, i % 2 == 0 ? "10001" : "10003", "第" + i + "条");
		}
		signIn("13800000002");
		CommunityDetailItemActivity a = open("5");
		PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.lv_comment);
		// With 12 comments, the first page holds 10 while the counter shows all 12. One pull-up
		// brings the other 2, and the oldest ends up last.
		assertEquals(10, rows(lv));
		assertEquals("12", text(a, R.id.tv_msg_num));
		pullUp(lv);
		settle();
		assertEquals(12, rows(lv));
		View last = row(lv, 11);
		assertEquals("第1条", text(last, R.id.tv_content));
		last.performClick();
		assertEquals("回复:烘焙师阿杰", ((EditText) a.findViewById(R.id.et_submit_content)).getHint().toString());
		pullUp(lv);
		settle();
		assertEquals("没有更多", ShadowToast.getTextOfLatestToast());

		// A new comment resets the list to a first page of 10; paging in the rest then brings all
		// 13.
		send(a, "第13条");
		assertEquals(10, rows(lv));
		pullUp(lv);
		settle();
		assertEquals(13, rows(lv));
	}

	@Test
	public void thePosterDeletesTheirPost() throws Exception {
		signIn("13800000001");
		CommunityDetailItemActivity a = open("1");
		a.findViewById(R.id.tv_delete_msg).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		// The deletion happens on the server: post 1 is gone from the fixture, so the first post
		// now has talent_id 2.
		assertEquals("2", server.db.getJSONArray("posts").getJSONObject(0).getString("talent_id"));

		a = open("1");
		// Reopening the deleted post shows the notice and hides the comment bar.
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_delete).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.ll_comment).getVisibility());
	}

	@Test
	public void theMoreMenuSharesAndReportsOthersPosts() throws Exception {
		signIn("13800000001");
		CommunityDetailItemActivity a = open("3");
		a.findViewById(R.id.iv_share).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		// Report passes the post's talent_id on to AccuseActivity.
		menu.findViewById(R.id.btn_accuse).performClick();
		Intent accuse = shadowOf(a).getNextStartedActivity();
		assertEquals(AccuseActivity.class.getName(), accuse.getComponent().getClassName());
		assertEquals("3", accuse.getStringExtra("talent_id"));

		a.findViewById(R.id.iv_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_share).performClick();
		settle();
		// The share title joins the poster's nickname with 的才艺, and the share text is the post's
		// subject.
		assertEquals("烘焙师阿杰的才艺", ShareAction.getLastOpened().getTitle());
		assertEquals("弹了一首新写的歌", ShareAction.getLastOpened().getText());
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(" 分享成功啦"));

		a = open("1");
		a.findViewById(R.id.iv_share).performClick();
		// On the user's own post the menu hides report.
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.btn_accuse).getVisibility());
	}

	@Test
	public void aLongPressOnlyAsksToDeleteAndAReloadThatFailsKeepsNoRows() throws Exception {
		comment(3, "1", "10001", "我的");
		comment(3, "2", "10003", "第2条");
		comment(3, "3", "10003", "第3条");
		signIn("13800000001");
		CommunityDetailItemActivity a = open("3");
		PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.lv_comment);
		// row(lv, 2) scrolls the first-seeded comment into view. One more frame lays it out, so it
		// is the last child.
		row(lv, 2);
		frame();
		ListView l = lv.getRefreshableView();
		View own = l.getChildAt(l.getChildCount() - 1);
		assertEquals("我的", text(own, R.id.tv_content));
		// held, then let go: the delete dialog only, no reply
		long t = SystemClock.uptimeMillis();
		// The press lands near the row's right edge and is held 800 ms before the release, which
		// the screen takes as a long press rather than a tap.
		own.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, own.getWidth() - 5, 5, 0));
		advance(Duration.ofMillis(800));
		own.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, own.getWidth() - 5, 5, 0));
		settle();
		// No toast means the release did not also act as a reply tap, which on one's own comment
		// would have warned.
		assertNull(ShadowToast.getTextOfLatestToast());

		// the reload after the delete is refused: the cleared rows go all the same
		server.add("api/talent:detail", q -> DreamServer.status(0, "请稍后再试"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows(lv));
	}
}
