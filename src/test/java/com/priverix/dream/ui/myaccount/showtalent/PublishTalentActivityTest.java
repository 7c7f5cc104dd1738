/*
 * Tests the publish-talent screen with text-only posts, posts with pictures picked through
 * SelectPicActivity, and retries after a rejected token. Each picture is uploaded in its own
 * api/talent request, then one more api/talent request creates the post. Counting that path in the
 * server log therefore shows how far a publish got. Results are read from the server's posts array
 * and from the personal page and the community feed that show them.
 */
package com.priverix.dream.ui.myaccount.showtalent;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.priverix.dream.AppTestBase;
import com.priverix.dream.Session;
import com.priverix.dream.ui.MainActivity;
import com.priverix.dream.ui.selectpic.SelectPicActivity;
import com.priverix.dream.ui.selectpic.SelectPicActivityTest;
import com.solvidor.dream.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static com.priverix.dream.ui.myaccount.showtalent.ShowTalentActivityTest.row;
import static com.priverix.dream.ui.myaccount.showtalent.ShowTalentActivityTest.text;
import static com.priverix.dream.ui.selectpic.SelectPicActivityTest.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PublishTalentActivityTest extends AppTestBase {

	private PublishTalentActivity open() throws Exception {
		signIn("13800000001");
		return Robolectric.buildActivity(PublishTalentActivity.class).setup().get();
	}

	/** Taps the add tile, ticks the first n pictures in the picker and hands them back. */
	private void pick(PublishTalentActivity a, int n) throws Exception {
		// The last grid tile is the add button, matching the null entry that ends imglist.
		GridView grid = a.gridview;
		shadowOf(grid).populateItems();
		grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.iv_picurl).performClick();
		Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(SelectPicActivity.class.getName(), started.getComponent().getClassName());
		// The picker is asked for type 1 with a limit of 9 pictures.
		assertEquals(Arrays.asList(1, 9), Arrays.asList(started.getIntExtra("type", 0), started.getIntExtra("max", 0)));
		// Picker positions 1 to n are clicked, so position 0 is never ticked.
		SelectPicActivity picker = SelectPicActivityTest.open(started, n + 1);
		for (int i = 1; i <= n; i++) {
			SelectPicActivityTest.grid(picker).performItemClick(null, i, i);
		}
		picker.findViewById(R.id.tv_right).performClick();
		// The picker's result intent is delivered back to the publish screen with RESULT_OK.
		shadowOf(a).receiveResult(started, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
	}

	/**
	 * The newest post is the last entry of the server's array.
	 */
	private JSONObject lastPost() throws Exception {
		JSONArray posts = server.db.getJSONArray("posts");
		return posts.getJSONObject(posts.length() - 1);
	}

	private void publish(PublishTalentActivity a) throws Exception {
		a.findViewById(R.id.tv_right).performClick();
		// Each tap is followed by settle() so that the requests it starts have run before anything
		// is asserted.
		settle();
	}

	@Test
	public void emptyIsRefusedAndATextIsPublishedToThePage() throws Exception {
		PublishTalentActivity a = open();
		assertEquals("添加标题", text(a, R.id.tv_title));
		assertEquals("发布", text(a, R.id.tv_right));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_right).getVisibility());
		publish(a);
		assertEquals("发布才艺不能为空哦", ShadowToast.getTextOfLatestToast());
		// The blank content is refused before any request is sent.
		assertFalse(server.log.contains("api/talent"));

		((EditText) a.findViewById(R.id.et_content)).setText("  第一次发布C++&100% ");
		// The stored content has its surrounding spaces trimmed, while the plus signs, ampersand
		// and percent sign reach the server unchanged.
		publish(a);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		assertEquals(Arrays.asList("10001", "第一次发布C++&100%", 0), Arrays.asList(lastPost().getString("uid"),
				lastPost().getString("content"), lastPost().getJSONArray("albums").length()));
		ShowTalentActivity page = ShowTalentActivityTest.open();
		settle();
		// The personal page now counts 5 posts and lists the new one first.
		assertEquals("5", text(page, R.id.tv_dynamic));
		assertEquals("第一次发布C++&100%", text(row(page, 0), R.id.tv_subject));
	}

	@Test
	public void picturesAreUploadedOneByOneThenPostedAndShownInTheNewFeed() throws Exception {
		// Three pictures are placed in the camera folder; imglist comes back as c, b, a followed
		// by the null add tile.
		String a = picture("DCIM/Camera", 40), b = picture("DCIM/Camera", 41), c = picture("DCIM/Camera", 42);
		PublishTalentActivity p = open();
		pick(p, 3);
		assertEquals(Arrays.asList(c, b, a, null), p.imglist);
		shadowOf(p.gridview).populateItems();
		// Closing the first tile removes c, so the post keeps b and a, and the grid shows three
		// tiles including the add tile.
		p.gridview.getChildAt(0).findViewById(R.id.iv_close).performClick();
		assertEquals(Arrays.asList(b, a, null), p.imglist);
		shadowOf(p.gridview).populateItems();
		assertEquals(3, p.gridview.getChildCount());
		publish(p);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		assertTrue(p.isFinishing());
		// Three api/talent requests are counted: two uploads and the post.
		assertEquals(3, Collections.frequency(server.log, "api/talent"));
		JSONArray albums = lastPost().getJSONArray("albums");
		assertEquals(2, albums.length());
		assertTrue(albums.getString(0).startsWith(server.base + "pic/up/10001_"));
		// Width and height 41 match the value passed for b, the first picture kept.
		assertEquals(Arrays.asList(41, 41), Arrays.asList(lastPost().getInt("pic_width"), lastPost().getInt("pic_height")));

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.iv_community).performClick();
		settle();
		main.findViewById(R.id.tv_new).performClick();
		settle();
		// The fragment tag has FragmentPagerAdapter's android:switcher:<pager id>:<position> form.
		// Position 2 is the feed shown after tapping the new tab.
		View feed = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":2").getView();
		View card = ((ViewGroup) feed.findViewById(R.id.xlistview_columns)).getChildAt(0);
		assertEquals(View.VISIBLE, card.findViewById(R.id.iv_background).getVisibility());
		// A brand-new post shows its background image and zero likes.
		assertEquals("0", text(card, R.id.tv_like_num));
	}

	@Test
	public void aRefusedUploadStopsAndAFailedPostIsSentAgainWhole() throws Exception {
		picture("DCIM/Camera", 40);
		PublishTalentActivity p = open();
		pick(p, 1);
		Session session = Session.get(p);
		String token = session.getToken();
		// With an expired token the first upload is refused, so publishing stops after that single
		// request and shows the sign-in prompt.
		session.setToken("expired");
		publish(p);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(1, Collections.frequency(server.log, "api/talent"));

		session.setToken(token);
		// The real token is in place only for the tap, so the upload passes and the post request
		// then meets the expired token. That gives three requests in all, and the screen stays
		// open.
		p.findViewById(R.id.tv_right).performClick();
		session.setToken("expired");
		settle();
		assertEquals(3, Collections.frequency(server.log, "api/talent"));
		assertFalse(p.isFinishing());

		session.setToken(token);
		((EditText) p.findViewById(R.id.et_content)).setText("会C++和Java&Kotlin，进度100%");
		// The retry sends the picture again plus the post, two more requests. The stored post then
		// has one album and the edited content.
		publish(p);
		assertTrue(p.isFinishing());
		assertEquals(5, Collections.frequency(server.log, "api/talent"));
		assertEquals(1, lastPost().getJSONArray("albums").length());
		assertEquals("会C++和Java&Kotlin，进度100%", lastPost().getString("content"));
	}
}
