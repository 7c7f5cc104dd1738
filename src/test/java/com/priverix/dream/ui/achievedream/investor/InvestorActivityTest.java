/*
 * Drives the investor list screen under Robolectric. open builds the screen for an aid and runs
 * its setup inside act with the investList endpoint. The tests then read rows, pull for further
 * pages, tap rows and check which screen is started. The second test holds server's monitor while
 * the screen is paused, resumed and scrolled, then waits for the reload to leave exactly the first
 * page.
 */
package com.priverix.dream.ui.achievedream.investor;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.priverix.dream.ui.achievedream.DreamTestBase;
import com.priverix.dream.ui.community.CommunityDetailActivity;
import com.priverix.dream.ui.myaccount.showtalent.ShowTalentActivity;
import com.solvidor.dream.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class InvestorActivityTest extends DreamTestBase {

	ActivityController<InvestorActivity> open(String aid) throws Exception {
		ActivityController<InvestorActivity> c = Robolectric.buildActivity(InvestorActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), InvestorActivity.class).putExtra("aid", aid));
		// The tests read the list straight after open returns, so the first investList page must
		// be in by the time act finishes.
		act(c::setup, "api/investList");
		return c;
	}

	@Test
	public void investorsPageToTheEndAndOpenAUsersPage() throws Exception {
		signIn("13800000003");
		InvestorActivity a = open("2").get();
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.lv);
		ListView lv = ptr.getRefreshableView();
		assertEquals(12, lv.getCount());
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("138****0001", text(row, R.id.tv_phone));
		assertEquals("100.00元", text(row, R.id.tv_money));
		assertEquals("3个月", text(row, R.id.tv_month));
		act(() -> pull(ptr, true), "api/investList");
		// The first page gave 12 rows and the second pull adds 2. A third request has nothing more
		// and only shows the end toast.
		assertEquals(14, lv.getCount());
		act(() -> pull(ptr, true), "api/investList");
		assertEquals("已经到底了", toast());

		lv.performItemClick(null, 1, 1);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(CommunityDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("10001", i.getStringExtra("uid"));
		// Tapping position 2 starts ShowTalentActivity rather than a user page, so the screen
		// started depends on the row tapped.
		lv.performItemClick(null, 2, 2);
		assertEquals(ShowTalentActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		assertEquals(View.VISIBLE, open("4").get().findViewById(R.id.tv_no_data).getVisibility());
	}

	@Test
	public void comingBackEmptiesTheRowsUntilPageOneIsIn() throws Exception {
		ActivityController<InvestorActivity> c = open("2");
		ListView lv = ((PullToRefreshListView) c.get().findViewById(R.id.lv)).getRefreshableView();
		synchronized (server) { // the reload is answered after a finger has scrolled the list
			c.pause().resume();
			frame();
			lv.scrollListBy(300);
			frame();
		}
		// To pass, the reload must replace the rows rather than append to them. Page one is 12
		// rows, so any row kept from before the pause would raise the count.
		waitFor(() -> frame() && lv.getCount() == 12);
	}
}
