/*
 * Checks the trade-record list. It covers paging by pull-up, each row's subject, amount, status,
 * arrow and colour, a paid trade opening its receipt in WebActivity, the end-of-list toast, a
 * pull-down that resets to one page, and the empty text. Trades are put into the test server's db
 * before the screen opens.
 */
package com.priverix.dream.ui.myaccount.dealrecord;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.priverix.dream.ui.WebActivity;
import com.priverix.dream.ui.myaccount.MoneyTestBase;
import com.solvidor.dream.R;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DealRecordActivityTest extends MoneyTestBase {

	@Test
	public void tradesPageByPageAndAPaidOneOpensItsReceipt() throws Exception {
		// Nine unpaid trades join this user's seeded ones to make twelve in all: a first page of
		// ten, then two more.
		for (int i = 1; i <= 9; i++) {
			server.db.getJSONArray("trades").put(new JSONObject().put("out_trade_no", "H01" + i)
					.put("payer_id", "10001").put("subject", "充值" + i).put("all_price", "10").put("time", "2026-12-0" + i)
					.put("status", "unpaid"));
		}
		signIn("13800000001");
		DealRecordActivity a = open(DealRecordActivity.class, null, "api/orderLog");
		PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.lv);
		ListView list = lv.getRefreshableView();
		assertEquals(10, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// Child 0 is the header, so child 1 is the newest trade. Unpaid rows hide the arrow.
		View first = list.getChildAt(1);
		assertEquals("充值9 ￥10.00 待支付", text(first, R.id.tv_subject) + " " + text(first, R.id.tv_money) + " "
				+ text(first, R.id.tv_status));
		assertEquals(View.GONE, first.findViewById(R.id.iv_right).getVisibility());

		// pull with true is a pull-up, which fetches the next page and appends it.
		act(() -> pull(lv, true), "api/orderLog");
		assertEquals(12, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// scrolled to the end, the rows drawn in recycled views show their own arrow and colour
		for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			// Each step scrolls one screen and draws a frame so recycled views get rebound; the
			// 20-step cap bounds the loop.
			list.scrollListBy(list.getHeight());
			frame();
		}
		// Checks every visible trade row, skipping the header at position 0 and anything past
		// position 12.
		for (int i = Math.max(1, list.getFirstVisiblePosition()); i <= Math.min(12, list.getLastVisiblePosition()); i++) {
			View row = list.getChildAt(i - list.getFirstVisiblePosition());
			boolean paid = text(row, R.id.tv_status).equals("交易成功");
			assertEquals(paid ? View.VISIBLE : View.GONE, row.findViewById(R.id.iv_right).getVisibility());
			assertEquals(paid ? 0xffff5e45 : 0xffa8a8a8, ((TextView) row.findViewById(R.id.tv_status)).getCurrentTextColor());
		}
		// Position 12 holds the oldest trade, a seeded paid one, so clicking it opens its receipt.
		View last = list.getChildAt(12 - list.getFirstVisiblePosition());
		assertEquals("充值 ￥500.00 2026-08-15 09:30:00", text(last, R.id.tv_subject) + " " + text(last, R.id.tv_money) + " "
				+ text(last, R.id.tv_time));
		list.performItemClick(last, 12, 12);
		assertTrue(started(a, WebActivity.class).getStringExtra("http_url").endsWith("mobile/orderdetail.php?no=H0001"));

		// Another pull-up finds nothing more and toasts. A pull-down then reloads only the first
		// page, leaving ten rows.
		act(() -> pull(lv, true), "api/orderLog");
		assertEquals("已经到底了", toast());
		act(() -> pull(lv, false), "api/orderLog");
		assertEquals(10, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	@Test
	public void withoutTradesTheEmptyTextShows() throws Exception {
		signIn("13800000003");
		DealRecordActivity a = open(DealRecordActivity.class, null, "api/orderLog");
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_no_data).getVisibility());
		assertEquals("暂无交易", text(a, R.id.tv_no_data));
	}

	@Test
	public void aPullDownShowsNewTradesInsteadOfTheEmptyText() throws Exception {
		// This user starts with no trades. A trade added before the pull-down must replace the
		// empty text with one row.
		signIn("13800000003");
		DealRecordActivity a = open(DealRecordActivity.class, null, "api/orderLog");
		PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.lv);
		ListView list = lv.getRefreshableView();
		server.db.getJSONArray("trades").put(new JSONObject().put("out_trade_no", "H031").put("payer_id", "10003")
				.put("subject", "充值").put("all_price", "10").put("time", "2026-12-01").put("status", "unpaid"));
		act(() -> pull(lv, false), "api/orderLog");
		assertEquals(View.GONE, a.findViewById(R.id.tv_no_data).getVisibility());
		assertEquals(1, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}
}
