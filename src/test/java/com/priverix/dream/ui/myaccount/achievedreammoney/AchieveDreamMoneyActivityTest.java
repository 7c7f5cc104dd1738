/*
 * Drives the repayment screen under Robolectric against the test server's data for the signed-in
 * user. It covers the bill totals and rows, the select-all check and its running sum, the checks
 * that run before a trade is created, and the no-bills case opened from an ad. Every test signs in
 * first because the plan shown belongs to that user. open hands the helper api/repaymentPlan as
 * the request the screen makes while loading.
 */
package com.priverix.dream.ui.myaccount.achievedreammoney;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.priverix.dream.SessionManager;
import com.priverix.dream.ui.HtmlActivity;
import com.priverix.dream.ui.MainActivity;
import com.priverix.dream.ui.myaccount.MoneyTestBase;
import com.priverix.dream.ui.myaccount.RealNameAuthActivity;
import com.solvidor.dream.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AchieveDreamMoneyActivityTest extends MoneyTestBase {

	/**
	 * Signs in before building the activity so the plan it loads is this user's; i may be null for
	 * a plain launch.
	 */
	private AchieveDreamMoneyActivity open(String phone, Intent i) throws Exception {
		signIn(phone);
		return open(AchieveDreamMoneyActivity.class, i, "api/repaymentPlan");
	}

	/**
	 * Reads the drawable resource the select-all check shows through Robolectric's shadow, so the
	 * checked and unchecked states compare by resource id.
	 */
	private static int icon(AchieveDreamMoneyActivity a) {
		return shadowOf(((ImageView) a.findViewById(R.id.iv_check)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void billsShowTheTotalsAndSelectAllSumsTheUnpaidOnes() throws Exception {
		AchieveDreamMoneyActivity a = open("13800000001", null);
		assertEquals("3000.00", text(a, R.id.tv_money));
		assertEquals("（含圆梦套餐1个）", text(a, R.id.tv_combo));
		assertEquals("2025.00", text(a, R.id.tv_need_return));
		assertEquals("(含服务费30.00元)", text(a, R.id.tv_fee));
		assertEquals("1010.00", text(a, R.id.tv_has_return));
		ListView lv = (ListView) a.findViewById(R.id.lv);
		// Four bills plus one non-bill view, since a ListView's count includes its header and
		// footer views.
		assertEquals(1 + 4, lv.getCount());
		// Position 2 is the overdue bill. Building the row straight from the adapter keeps the
		// check independent of what the list has laid out.
		View overdue = lv.getAdapter().getView(2, null, lv);
		assertEquals("1010.00元", text(overdue, R.id.tv_money));
		assertEquals("已逾期", text(overdue, R.id.tv_status));
		assertEquals("(滞纳金5.00元)", text(overdue, R.id.tv_zhinajin));

		// Submitting with nothing checked is refused with a toast.
		a.findViewById(R.id.tv_submit).performClick();
		assertEquals("至少选择一个项目", toast());
		// Select-all sums only the unpaid bills, here 1010.00, and swaps the icon. A second click
		// returns the sum to 0.00 and restores the unchecked icon.
		a.findViewById(R.id.iv_check).performClick();
		assertEquals("1010.00", text(a, R.id.tv_daiyuan_money));
		assertEquals(R.drawable.icon_checked_2, icon(a));
		a.findViewById(R.id.iv_check).performClick();
		assertEquals("0.00", text(a, R.id.tv_daiyuan_money));
		assertEquals(R.drawable.icon_unchecked_2, icon(a));
	}

	@Test
	public void aRecycledRowLosesTheLateFeeOfTheOverdueBillItShowedBefore() throws Exception {
		AchieveDreamMoneyActivity a = open("13800000001", null);
		ListView lv = (ListView) a.findViewById(R.id.lv);
		ListAdapter rows = lv.getAdapter();
		// The overdue row's view is passed as convertView for the pending bill at position 3. The
		// adapter must therefore reset the late-fee line and the status colour instead of keeping
		// them from the reused view.
		View row = rows.getView(3, rows.getView(2, null, lv), lv);
		assertEquals("待还款", text(row, R.id.tv_status));
		assertEquals(View.GONE, row.findViewById(R.id.tv_zhinajin).getVisibility());
		assertEquals(0xffa8a8a8, ((TextView) row.findViewById(R.id.tv_status)).getCurrentTextColor());
	}

	@Test
	public void repayAsksForRealNameThenForWithholdAuthorityThenMakesTheTrade() throws Exception {
		// is_sina is set but is_verify is not, so the first submit stops at the real-name check.
		server.user("10001").put("is_sina", 1);
		AchieveDreamMoneyActivity a = open("13800000001", null);
		a.findViewById(R.id.iv_check).performClick();
		// The submit makes a personverify request. Confirming the dialog starts
		// RealNameAuthActivity with the auth extra shown.
		act(() -> a.findViewById(R.id.tv_submit).performClick(), "api/personverify");
		confirm("您还没有实名认证，请前往实名认证");
		assertEquals("未认证", started(a, RealNameAuthActivity.class).getStringExtra("auth"));

		// With the name verified, the next submit asks for the withhold authority. Confirming its
		// dialog calls handle_withhold_authority and opens an HtmlActivity, still without creating
		// any order.
		server.user("10001").put("is_verify", 1);
		act(() -> a.findViewById(R.id.tv_submit).performClick(), "api/query_withhold_authority");
		act(() -> confirm("您还没有授权代扣，建议您前往设置"), "api/handle_withhold_authority");
		assertTrue(started(a, HtmlActivity.class).getStringExtra("html").contains("授权代扣"));
		assertTrue(server.db.isNull("orders"));

		// Only once withhold is true does a submit reach create_trade. The order carries the
		// selected total and starts as unpaid.
		server.user("10001").put("withhold", true);
		act(() -> a.findViewById(R.id.tv_submit).performClick(), "api/create_trade");
		JSONObject order = server.db.getJSONArray("orders").getJSONObject(0);
		assertEquals("圆梦金还款 1010.00 unpaid", order.getString("subject") + " " + order.getString("all_price") + " "
				+ order.getString("status"));
	}

	@Test
	public void withoutBillsNothingToSelectAndBackFromAnAdGoesHome() throws Exception {
		// This user has no bills. The is_ad extra makes back start MainActivity, store pageIndex 0
		// and finish this screen.
		AchieveDreamMoneyActivity a = open("13800000003", new Intent().putExtra("is_ad", true));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_no_data).getVisibility());
		a.findViewById(R.id.iv_check).performClick();
		assertEquals("您暂无需要还款的账单", toast());
		a.onBackPressed();
		started(a, MainActivity.class);
		assertEquals("0", SessionManager.get(RuntimeEnvironment.getApplication()).readStringKV("pageIndex", ""));
		assertTrue(a.isFinishing());
	}
}
