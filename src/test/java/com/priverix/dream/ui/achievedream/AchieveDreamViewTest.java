/*
 * Checks the project list on its tab in the main screen: paging by pulling up until the server has
 * no more, a pull down that reloads page one, how rows bind their fields and status colour, and
 * that a recycled row redraws its progress ring in its own project's colour.
 */
package com.priverix.dream.ui.achievedream;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.priverix.dream.SessionManager;
import com.priverix.dream.common.widget.CircleProgress;
import com.priverix.dream.ui.MainActivity;
import com.solvidor.dream.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AchieveDreamViewTest extends DreamTestBase {


	@Test
	public void tabListsProjectsPagesToTheEndAndOpensOne() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The main screen asks for the list on start; the test waits for that first request and
		// moves the clock 600 ms before tapping the tab, which asks again.
		waitFor(() -> server.log.contains("api/productList"));
		advance(Duration.ofMillis(600));
		act(() -> main.findViewById(R.id.iv_achieve_dream).performClick(), "api/productList");
		PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.lv);
		ListView lv = ptr.getRefreshableView();
		assertEquals(12, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(2, null, lv);
		assertEquals("骑行川藏线", text(row, R.id.tv_subject));
		assertEquals("10000.00元", text(row, R.id.tv_money));
		assertEquals("9%", text(row, R.id.tv_percentage));
		assertEquals("圆梦中", text(row, R.id.tv_status));
		row = lv.getAdapter().getView(3, null, lv);
		assertEquals("已圆梦", text(row, R.id.tv_status));
		assertEquals(0xffa8a8a8, ((TextView) row.findViewById(R.id.tv_status)).getCurrentTextColor());

		// Page one holds 12 rows and this pull up appends the remaining 2; the next pull up finds
		// nothing, toasts, and leaves only pulling from the start.
		act(() -> pull(ptr, true), "api/productList");
		assertEquals(14, lv.getCount());
		act(() -> pull(ptr, true), "api/productList");
		assertEquals("已经到底了", toast());
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, ptr.getMode());
		// Pulling down replaces the list with page one, so the count falls back from 14 to 12.
		act(() -> pull(ptr, false), "api/productList");
		assertEquals(12, lv.getAdapter().getCount());
		lv.performItemClick(null, 2, 2);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(AchieveDreamDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("aid"));
	}

	@Test
	public void openedOnItsTabTheListHoldsPageOneOnceAndAReusedRowTakesItsOwnColour() throws Exception {
		JSONArray projects = server.db.getJSONArray("projects");
		// A 13th project, copied from the 12th with a new aid and subject, makes 15 in all; with
		// pageIndex already stored as 1, launching must still show page one once (12 rows) and
		// paging must add exactly 3.
		projects.put(new JSONObject(projects.getJSONObject(11).toString()).put("aid", "13").put("subject", "第十三个梦"));
		SessionManager.get(RuntimeEnvironment.getApplication()).writeStringKV("pageIndex", "1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.lv);
		ListView lv = ptr.getRefreshableView();
		assertEquals(12, lv.getCount());
		act(() -> pull(ptr, true), "api/productList");
		assertEquals(15, lv.getCount());
		act(() -> pull(ptr, true), "api/productList");
		assertEquals("已经到底了", toast());

		// the 0% row of project 1, sized, then handed back for project 2 at 35%
		View row = lv.getAdapter().getView(1, null, lv);
		// The row is measured at 480 px wide and laid out so the ring has a real size; a
		// zero-sized ring would make createBitmap throw.
		row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		row.layout(0, 0, 480, row.getMeasuredHeight());
		CircleProgress ring = (CircleProgress) lv.getAdapter().getView(2, row, lv).findViewById(R.id.circle_progress);
		ring.draw(new Canvas(Bitmap.createBitmap(ring.getWidth(), ring.getHeight(), Bitmap.Config.ARGB_8888)));
		// The ring has no getter for its text paint, so the private field is read; after drawing
		// for 35% it must hold that colour, not what the 0% binding left.
		Field text = CircleProgress.class.getDeclaredField("mTextPaint1");
		text.setAccessible(true);
		assertEquals(0xffff5e45, ((Paint) text.get(ring)).getColor());
	}
}
