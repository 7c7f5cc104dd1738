/*
 * Exercises the bank-card screens: the card list, the bind form with its bank grid and province
 * and city wheels, SMS verification, and the card detail with delete. The field b holds the bind
 * form under test, and chooseBank, choosePlace, type and submit all act on it, so each test must
 * assign b before calling them. The bind flow runs from the list to the form, on to verification,
 * and back to the list. The list's controller is kept so its lifecycle can be replayed, which
 * makes the list reload.
 */
package com.priverix.dream.ui.myaccount.bankcard;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.priverix.dream.ui.myaccount.MoneyTestBase;
import com.priverix.dream.ui.myaccount.RealNameAuthActivity;
import com.priverix.dream.ui.pca.mywheelview.WheelView;
import com.solvidor.dream.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BankCardActivityTest extends MoneyTestBase {

	/**
	 * The bind form the helpers drive; it is null until a test opens one.
	 */
	private BindBankCardActivity b;

	/**
	 * Tapping the bank row loads api/bank and shows the grid. Clicking the item at position picks
	 * that bank, and the callers check that the grid hides again.
	 */
	private void chooseBank(int position) throws Exception {
		act(() -> b.findViewById(R.id.linear_choose_bank).performClick(), "api/bank");
		assertEquals(View.VISIBLE, b.findViewById(R.id.layout_bank_info).getVisibility());
		GridView g = (GridView) b.findViewById(R.id.gridview_bankinfo);
		g.performItemClick(g.getAdapter().getView(position, null, g), position, position);
	}

	/** Opens the province (or city) wheel, turns it by this many rows with a finger and taps finish. */
	private void choosePlace(int row, int rows) throws Exception {
		act(() -> b.findViewById(row).performClick(), "api/getcitylist");
		Dialog d = ShadowDialog.getLatestDialog();
		WheelView w = (WheelView) d.findViewById(R.id.wv_address);
		// Each row is taken to be a fifth of the wheel's height. The finger starts at the centre
		// of the bottom row, so every h of upward travel turns the wheel by one row.
		int h = w.getHeight() / 5;
		float x = w.getWidth() / 2f, y = w.getHeight() - h / 2f;
		long t = SystemClock.uptimeMillis();
		w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The loop makes rows + 3 moves, but the offset stops growing at rows. The last three
		// moves therefore hold still and the wheel settles without a fling; with rows 1, all four
		// moves sit at y - h.
		for (int i = 1; i <= rows + 3; i++) {
			w.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, x, y - h * Math.min(i, rows), 0));
		}
		// The last move happens at t + 100 * rows + 300, so the up comes 100 ms later at the same
		// point.
		w.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * rows + 400, MotionEvent.ACTION_UP, x, y - h * rows, 0));
		// Finish commits the row the wheel now shows to the form.
		d.findViewById(R.id.btn_finish).performClick();
	}

	private void type(int id, String s) {
		((EditText) b.findViewById(id)).setText(s);
	}

	private void submit(String toast) {
		b.findViewById(R.id.btn_submit).performClick();
		assertEquals(toast, toast());
	}

	/**
	 * The pull-to-refresh wrapper holds the real ListView; counts and rows are read from that
	 * list.
	 */
	private static ListView rows(BankCardActivity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.lv)).getRefreshableView();
	}

	@Test
	public void aCardBoundWithItsSmsCodeIsListed() throws Exception {
		server.user("10002").put("is_sina", 1);
		signIn("13800000002");
		// Kept as a controller so the list can later be paused and resumed to make it reload.
		ActivityController<BankCardActivity> list = Robolectric.buildActivity(BankCardActivity.class);
		act(list::setup, "api/user_tixian");
		BankCardActivity a = list.get();
		// This user starts with no cards, so the empty text shows.
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_no_data).getVisibility());
		a.findViewById(R.id.iv_add).performClick();
		b = open(BindBankCardActivity.class, started(a, BindBankCardActivity.class));
		chooseBank(1);
		assertEquals("建设银行", text(b, R.id.tv_bank));
		assertEquals(View.GONE, b.findViewById(R.id.layout_bank_info).getVisibility());
		choosePlace(R.id.linear_choose_province, 1);
		assertEquals("浙江省", text(b, R.id.tv_province));
		choosePlace(R.id.linear_choose_city, 1);
		assertEquals("宁波市", text(b, R.id.tv_city));
		type(R.id.et_card_num, "6217000010002345");
		type(R.id.et_phone, "13912345678");
		type(R.id.et_name, "李梦");
		act(() -> b.findViewById(R.id.btn_submit).performClick(), "api/binding_bank_card");
		// A successful bind request moves on to VerifyActivity and finishes the form.
		Intent next = started(b, VerifyActivity.class);
		assertTrue(b.isFinishing());

		VerifyActivity v = open(VerifyActivity.class, next);
		((EditText) v.findViewById(R.id.et_verify)).setText(server.smsCode("bindcard", "13912345678"));
		act(() -> withText(v.getWindow().getDecorView(), "确定").performClick(), "api/binding_bank_card_advance", "api/bank");
		assertEquals("绑定成功", toast());
		assertTrue(v.isFinishing());

		// back on the list, it asks again and shows the one card; a second return does not repeat it
		for (int i = 0; i < 2; i++) {
			// Counts exclude header and footer views. If a reload appended rows instead of
			// replacing them, the second pass would count two.
			act(() -> list.pause().stop().restart().start().resume(), "api/user_tixian");
			assertEquals(1, rows(a).getCount() - rows(a).getHeaderViewsCount() - rows(a).getFooterViewsCount());
		}
		// Position 1 is the first card, just after the list's header view.
		View card = rows(a).getAdapter().getView(1, null, rows(a));
		assertEquals("建设银行", text(card, R.id.tv_bank_name));
		// Only the last four digits of the card number are shown.
		assertEquals("**** **** **** 2345", text(card, R.id.tv_bank_card_num));
		// Once a card is bound, the add button is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.iv_add).getVisibility());
	}

	@Test
	public void theFormChecksEachFieldAndTheCityFollowsTheProvince() throws Exception {
		server.user("10001").put("is_sina", 1);
		signIn("13800000001");
		b = open(BindBankCardActivity.class, null);
		// The city wheel won't open before a province is chosen; a dialog says so instead.
		b.findViewById(R.id.linear_choose_city).performClick();
		assertEquals("请您先选择所在省份", text(ShadowDialog.getLatestDialog(), R.id.tv_dialog_message));
		// Each submit toasts the first invalid field in order: bank, card number, phone, phone
		// format, name, province, city. Fixing one field reveals the next message.
		submit("请选择您的银行卡");
		chooseBank(0);
		// An eleven-digit number fails the card check, while the sixteen-digit one below passes.
		type(R.id.et_card_num, "62170000100");
		submit("请输入正确的银行卡卡号");
		type(R.id.et_card_num, "6217000010001234");
		submit("请输入您在银行预留的手机号");
		// A number starting with 2 fails the phone-format check.
		type(R.id.et_phone, "23912345678");
		submit("请输入合理的手机号");
		type(R.id.et_phone, "13912345678");
		submit("请输入持卡人姓名");
		type(R.id.et_name, "张明");
		submit("请选择您的办卡省份");
		choosePlace(R.id.linear_choose_province, 1);
		submit("请选择您的办卡城市");
		// Turning by 0 rows keeps the first city of the chosen province.
		choosePlace(R.id.linear_choose_city, 0);
		assertEquals("杭州市", text(b, R.id.tv_city));
		// Validation alone makes no personverify request.
		assertFalse(server.log.contains("api/personverify"));

		// a province without cities clears the city and passes; this user is then sent to verify the name
		choosePlace(R.id.linear_choose_province, 3);
		assertEquals("台湾省", text(b, R.id.tv_province));
		assertEquals("", text(b, R.id.tv_city));
		// The form now passes validation. This user still lacks is_verify, so the name check stops
		// the flow before any binding request.
		act(() -> b.findViewById(R.id.btn_submit).performClick(), "api/personverify");
		confirm("您还没有实名认证，请前往实名认证");
		assertEquals("未认证", started(b, RealNameAuthActivity.class).getStringExtra("auth"));
		assertFalse(server.log.contains("api/binding_bank_card"));
	}

	@Test
	public void aListedCardShowsItsDetailAndDeleteAsksFirst() throws Exception {
		// Seeds one card for user 10002 so the list has a row to open.
		server.user("10002").put("bank_list", new JSONArray().put(new JSONObject().put("bank_name", "工商银行")
				.put("card", "6222000011112222").put("picurl", server.base + "pic/c0392b/bank1.png").put("bank_username", "李梦")));
		signIn("13800000002");
		BankCardActivity a = open(BankCardActivity.class, null, "api/user_tixian");
		// Position 1 is the card after the header; the clicked view may be null here.
		rows(a).performItemClick(null, 1, 0);
		BankCardDetailActivity d = open(BankCardDetailActivity.class, started(a, BankCardDetailActivity.class));
		assertEquals("工商银行", text(d, R.id.tv_bank_name));
		assertEquals("**** **** **** 2222", text(d, R.id.tv_bank_card_num));
		assertEquals("持卡人：李梦", text(d, R.id.tv_people));
		// tv_right deletes the card, and it asks for confirmation first.
		d.findViewById(R.id.tv_right).performClick();
		confirm("确定删除？");
		assertEquals("删除成功", toast());
		assertTrue(d.isFinishing());
	}
}
