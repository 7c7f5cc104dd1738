/*
 * Tests the personal talent page: its header figures, the post list, and what taps on rows,
 * pictures and header parts start; paging by pulling up; like toggles; and changing the background
 * by camera or gallery followed by a crop. The static helpers open, text, row and rows are shared
 * with PublishTalentActivityTest. row scrolls a list position into view and populates the list, so
 * the returned child view can be read or clicked.
 */
package com.priverix.dream.ui.myaccount.showtalent;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.priverix.dream.AppTestBase;
import com.priverix.dream.common.widget.MyGridView;
import com.priverix.dream.ui.LookupBigPicActivity;
import com.priverix.dream.ui.community.CommunityDetailItemActivity;
import com.priverix.dream.ui.login.LoginActivity;
import com.priverix.dream.ui.myaccount.fansandattention.FansAndAttentionActivity;
import com.solvidor.dream.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShowTalentActivityTest extends AppTestBase {

	/**
	 * Opens the page with is_show_talent set and returns once the alias line is filled, which
	 * marks the header as loaded.
	 */
	static ShowTalentActivity open() throws Exception {
		final ShowTalentActivity a = Robolectric.buildActivity(ShowTalentActivity.class,
				new Intent().putExtra("is_show_talent", true)).setup().get();
		waitFor(() -> text(a, R.id.tv_alias).length() > 0);
		return a;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Searches from the decor view, so one lookup serves both activities and row views.
	 */
	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static PullToRefreshListView list(Activity a) {
		return (PullToRefreshListView) a.findViewById(R.id.lv);
	}

	/** Row i of the posts (the header not counted), scrolled into view. */
	static View row(Activity a, int i) {
		// Header rows come before the posts, so post i is offset by the header count. Child
		// indices start at the first visible position, so that position is subtracted.
		ListView lv = list(a).getRefreshableView();
		lv.setSelection(lv.getHeaderViewsCount() + i);
		shadowOf(lv).populateItems();
		return lv.getChildAt(lv.getHeaderViewsCount() + i - lv.getFirstVisiblePosition());
	}

	static int rows(Activity a) {
		ListView lv = list(a).getRefreshableView();
		// getCount includes header and footer views, so both are subtracted to leave only the
		// posts.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** A finger at the bottom of the scrolled-down list pulls it up. */
	private void pullUp(Activity a) throws Exception {
		PullToRefreshListView p = list(a);
		// Scrolling to the last post first puts the list at its end, where an upward drag pulls
		// from the end.
		row(a, rows(a) - 1);
		long t = SystemClock.uptimeMillis();
		// The drag starts 10 px above the bottom and moves in 40 steps to the top; for a 500 px
		// list, y goes 490, 477, and so on down to 0.
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, p.getHeight() - 10, 0));
		for (int i = 1; i <= 40; i++) {
			p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, (p.getHeight() - 10) * (40 - i) / 40, 0));
		}
		// The up event ends the pull, and settle() lets the page request that follows run.
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 0, 0));
		settle();
	}

	private Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void ownPageShowsTheHeaderAndPostsAndOpensWhatIsTapped() throws Exception {
		// A guest who has not signed in is sent to login, and the page finishes.
		ShowTalentActivity guest = Robolectric.buildActivity(ShowTalentActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), next(guest).getComponent().getClassName());
		assertTrue(guest.isFinishing());

		// Removing the second picture of post 8 leaves it with one picture, which row 1 later
		// shows in the single-image layout.
		server.db.getJSONArray("posts").getJSONObject(8).getJSONArray("albums").remove(1);
		signIn("13800000003");
		ShowTalentActivity a = open();
		assertEquals(View.VISIBLE, a.findViewById(R.id.common_title_view).getVisibility());
		assertEquals("个人主页", text(a, R.id.tv_title));
		assertEquals("烘焙师阿杰", text(a, R.id.tv_alias));
		assertEquals("2", text(a, R.id.tv_attention));
		assertEquals("0", text(a, R.id.tv_fans));
		// The dynamic count matches the four rows that are listed.
		assertEquals("4", text(a, R.id.tv_dynamic));
		assertEquals(4, rows(a));
		assertEquals("读完了一本好书", text(row(a, 0), R.id.tv_subject));
		row(a, 0).performClick();
		Intent post = next(a);
		assertEquals(CommunityDetailItemActivity.class.getName(), post.getComponent().getClassName());
		// Row 0 opens the detail screen, passing talent_id 12 as a string.
		assertEquals("12", post.getStringExtra("talent_id"));

		MyGridView grid = (MyGridView) row(a, 0).findViewById(R.id.gv);
		// Clicking grid position 1 opens the picture viewer at index 1 with the row's whole
		// picture list.
		grid.performItemClick(null, 1, 1);
		Intent pic = next(a);
		assertEquals(LookupBigPicActivity.class.getName(), pic.getComponent().getClassName());
		assertEquals(1, pic.getIntExtra("current", -1));
		assertEquals(server.base + "pic/ffd080/t12_1.png", pic.getStringArrayListExtra("piclist").get(1));
		LookupBigPicActivity viewer = Robolectric.buildActivity(LookupBigPicActivity.class, pic).setup().get();
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.view_pager);
		assertEquals(1, pager.getCurrentItem());
		waitFor(() -> server.log.contains("pic/ffd080/t12_1.png"));
		// Tapping the page that is shown closes the viewer.
		pager.getChildAt(0).performClick();
		assertTrue(viewer.isFinishing());

		assertEquals(View.VISIBLE, row(a, 1).findViewById(R.id.ll_oneimg).getVisibility());
		row(a, 1).findViewById(R.id.iv_oneimg).performClick();
		assertEquals(Collections.singletonList(server.base + "pic/ff9f80/t9_0.png"), next(a).getStringArrayListExtra("piclist"));
		a.findViewById(R.id.iv_head).performClick();
		// The avatar tap reuses the picture viewer with a single-item list holding the avatar url.
		assertEquals(Collections.singletonList(server.user("10003").getString("avatar")), next(a).getStringArrayListExtra("piclist"));

		a.findViewById(R.id.linear_fans).performClick();
		Intent fans = next(a);
		assertEquals(FansAndAttentionActivity.class.getName(), fans.getComponent().getClassName());
		assertEquals("10003", fans.getStringExtra("p_uid"));
		// flag 1 opens the fans list and flag 2 the attention list, both for p_uid 10003.
		assertEquals(1, fans.getIntExtra("flag", 0));
		a.findViewById(R.id.linear_attention).performClick();
		assertEquals(2, next(a).getIntExtra("flag", 0));
		a.findViewById(R.id.iv_add_talent).performClick();
		assertEquals(PublishTalentActivity.class.getName(), next(a).getComponent().getClassName());
	}

	@Test
	public void postsPageOnPullUpAndAnEmptyPageSaysSo() throws Exception {
		JSONArray posts = server.db.getJSONArray("posts");
		// Eight copies of post 0 with new ids and contents raise the signed-in user's posts to 12,
		// more than the first page of 10 rows.
		for (int i = 0; i < 8; i++) {
			posts.put(new JSONObject(posts.getJSONObject(0).toString()).put("talent_id", String.valueOf(100 + i)).put("content", "更多" + i));
		}
		signIn("13800000001");
		ShowTalentActivity a = open();
		settle();
		assertEquals(10, rows(a));
		// The last copy added is listed first.
		assertEquals("更多7", text(row(a, 0), R.id.tv_subject));
		pullUp(a);
		// The second pull adds the remaining 2 posts.
		assertEquals(12, rows(a));
		pullUp(a);
		assertEquals("已经到底了", ShadowToast.getTextOfLatestToast());
		// Once the end message is shown, the list is switched to PULL_FROM_START, and the empty
		// label stays hidden.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list(a).getMode());
		assertEquals(View.GONE, a.findViewById(R.id.tv_no_data).getVisibility());

		// With no posts at all, the list has no rows and the empty-data label is shown.
		server.db.put("posts", new JSONArray());
		a = open();
		settle();
		assertEquals(0, rows(a));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_no_data).getVisibility());
	}

	@Test
	public void likeAndUnlikeChangeTheRowInPlace() throws Exception {
		signIn("13800000001");
		ShowTalentActivity a = open();
		settle();
		// Row 0 starts liked with 3 likes. Unliking drops the count to 2 and shows the not-liked
		// icon, and liking again restores 3. The list keeps its 4 rows throughout.
		row(a, 0).findViewById(R.id.iv_like).performClick();
		settle();
		assertEquals("已取消点赞", ShadowToast.getTextOfLatestToast());
		assertEquals("2", text(row(a, 0), R.id.tv_like_num));
		assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.iv_not_like).getVisibility());
		assertEquals(4, rows(a));
		row(a, 0).findViewById(R.id.iv_not_like).performClick();
		settle();
		assertEquals("已点赞", ShadowToast.getTextOfLatestToast());
		assertEquals("3", text(row(a, 0), R.id.tv_like_num));
		assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.iv_like).getVisibility());
		assertEquals(4, rows(a));
	}

	@Test
	public void backgroundFromGalleryOrCameraIsCroppedUploadedAndShown() throws Exception {
		signIn("13800000001");
		ShowTalentActivity a = open();
		settle();
		// With external storage removed, the camera choice stops with a prompt to insert an SD
		// card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		a.findViewById(R.id.iv_background).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_photoing).performClick();
		assertEquals("请插入SD卡", ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		a.findViewById(R.id.iv_background).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_photoing).performClick();
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera writes to the file uri passed as EXTRA_OUTPUT. After RESULT_OK, that same uri
		// is the data of the next activity started for a result.
		Uri file = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(file, shadowOf(a).getNextStartedActivityForResult().intent.getData());

		a.findViewById(R.id.iv_background).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_native).performClick();
		Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// A gallery pick returns its content uri as data, and the crop intent is started on that
		// uri.
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Arrays.asList("com.android.camera.action.CROP", picked), Arrays.asList(crop.getAction(), crop.getData()));
		String before = server.user("10001").getString("back_picurl");
		// The crop result carries a 150x150 bitmap in the data extra. After the success toast the
		// user's back_picurl has changed, and the page goes on to load the new image from the
		// server.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
		waitFor(() -> "背景修改成功".equals(ShadowToast.getTextOfLatestToast()));
		final String url = server.user("10001").getString("back_picurl");
		assertNotEquals(before, url);
		// The logged path is the url with the server base prefix removed.
		waitFor(() -> server.log.contains(url.substring(server.base.length())));
	}
}
