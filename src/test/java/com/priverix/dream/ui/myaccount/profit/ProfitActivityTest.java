/*
 * Tests the income screen. isTotal picks the total view or yesterday's view; the header figures
 * come from the intent extras, and the rows come from api/my_income_list. row reads item i past
 * the header views straight from the adapter.
 */
package com.priverix.dream.ui.myaccount.profit;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.priverix.dream.ui.myaccount.MoneyTestBase;
import com.solvidor.dream.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class ProfitActivityTest extends MoneyTestBase {

	/**
	 * Both views get the same extras; only isTotal differs.
	 */
	private ProfitActivity open(boolean total) throws Exception {
		return open(ProfitActivity.class, new Intent().putExtra("isTotal", total).putExtra("leiji_shouyi", "36.80")
				.putExtra("yesterday_shouyi", "1.20").putExtra("total_zichan", "1036.80"), "api/my_income_list");
	}

	private static String row(ProfitActivity a, int i) {
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.listview)).getRefreshableView();
		View v = list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
		return text(v, R.id.tv_date) + " " + text(v, R.id.tv_income);
	}

	@Test
	public void totalIncomeListsEachDayAndPullingDownReloadsAndCompletes() throws Exception {
		signIn("13800000002");
		ProfitActivity a = open(true);
		assertEquals("累计收益 累计收益（元） 36.80 1036.80", text(a, R.id.tv_title) + " " + text(a, R.id.tv_profit) + " "
				+ text(a, R.id.tv_num_yesterday_or_leiji) + " " + text(a, R.id.tv_total));
		// The total view lists one row per day, while yesterday's view lists hours.
		assertEquals("2026-12-06 20.10", row(a, 0));
		assertEquals("2026-12-08 1.20", row(a, 2));

		PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.listview);
		// A pull-down reloads the list and must leave it no longer refreshing.
		act(() -> pull(lv, false), "api/my_income_list");
		assertFalse(lv.isRefreshing());
	}

	@Test
	public void yesterdayListsItsHoursAndNoIncomeShowsTheEmptyText() throws Exception {
		signIn("13800000002");
		ProfitActivity a = open(false);
		assertEquals("昨日收益 1.20", text(a, R.id.tv_title) + " " + text(a, R.id.tv_num_yesterday_or_leiji));
		assertEquals("9:00 0.50", row(a, 0));
		assertEquals("15:00 0.70", row(a, 1));

		signIn("13800000001");
		// 10001 has no income, so the empty text shows.
		assertEquals(View.VISIBLE, open(false).findViewById(R.id.tv_nodata).getVisibility());
	}
}
