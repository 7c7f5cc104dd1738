/*
 * Opens the likers list of a talent post and checks its rows and where each row leads. open()
 * starts LikeActivity with the talent_id extra and lets pending work settle, so the list is filled
 * from the server before any assertion reads it.
 */
package com.priverix.dream.ui.community.like;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.priverix.dream.AppTestBase;
import com.priverix.dream.ui.community.CommunityDetailActivity;
import com.priverix.dream.ui.myaccount.showtalent.ShowTalentActivity;
import com.solvidor.dream.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LikeActivityTest extends AppTestBase {

	private LikeActivity open(String talentId) throws Exception {
		LikeActivity a = Robolectric.buildActivity(LikeActivity.class, new Intent().putExtra("talent_id", talentId)).setup().get();
		settle();
		return a;
	}

	@Test
	public void theLikersListOpensEachLikersPage() throws Exception {
		signIn("13800000001");
		LikeActivity a = open("3");
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lv)).getRefreshableView();
		// Lays out the adapter's rows as child views, so that getChildAt can reach a row.
		shadowOf(lv).populateItems();
		// Item positions count the header views first, so the first liker sits at the header
		// count.
		int first = lv.getHeaderViewsCount();
		assertEquals(first + 2, lv.getCount() - lv.getFooterViewsCount());
		assertEquals("追梦人小李", ((TextView) lv.getChildAt(first).findViewById(R.id.tv_nickname)).getText().toString());
		shadowOf(lv).performItemClick(first);
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(CommunityDetailActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("10002", page.getStringExtra("uid"));
		// The second liker's row opens ShowTalentActivity rather than the detail page.
		shadowOf(lv).performItemClick(first + 1);
		assertEquals(ShowTalentActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// Talent 1 has no likers, so the empty-state text is shown instead of rows.
		assertEquals(View.VISIBLE, open("1").findViewById(R.id.tv_no_data).getVisibility());
	}
}
