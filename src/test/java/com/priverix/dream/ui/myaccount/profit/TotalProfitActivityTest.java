/*
 * Exercises the total-assets screen and the recharge/withdraw form against the test server. Each
 * test seeds a user's balance, pay password or bank card through PayApi, signs in with a phone
 * number, opens a screen, and checks the shown figures, the toasts and the activity started next.
 * Withdrawing goes from the assets screen through a choice dialog and the api/personverify name
 * check to the form. The form then checks the typed amount before any money request is made. The
 * last test calls DreamPresenter.getOrderNo directly on a path with no handler and checks the
 * failure callback.
 */
package com.priverix.dream.ui.myaccount.profit;

import android.content.Intent;
import android.widget.EditText;

import com.priverix.dream.server.PayApi;
import com.priverix.dream.ui.DreamPresenter;
import com.priverix.dream.ui.HtmlActivity;
import com.priverix.dream.ui.WebActivity;
import com.priverix.dream.ui.myaccount.MoneyTestBase;
import com.priverix.dream.ui.myaccount.RealNameAuthActivity;
import com.solvidor.dream.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TotalProfitActivityTest extends MoneyTestBase {

	/**
	 * Builds the form with the extras the assets screen passes: is_recharge picks the mode,
	 * can_reflect is the available balance used as the withdraw limit, and name is the verified
	 * name.
	 */
	private RechargeOrWithdrawActivity form(boolean recharge) throws Exception {
		return open(RechargeOrWithdrawActivity.class, new Intent().putExtra("is_recharge", recharge)
				.putExtra("can_reflect", "536.80").putExtra("name", "李梦"));
	}

	/**
	 * Types an amount and taps the submit button, so each call runs the form's whole amount check
	 * once.
	 */
	private static void pay(RechargeOrWithdrawActivity f, String amount) {
		((EditText) f.findViewById(R.id.et_money)).setText(amount);
		f.findViewById(R.id.btn_recharge_or_withdraw).performClick();
	}

	@Test
	public void totalAssetsShowTheFiguresAndWithdrawOpensTheFormForTheVerifiedName() throws Exception {
		PayApi.setBalance(server, "10002", "536.8");
		signIn("13800000002");
		TotalProfitActivity a = open(TotalProfitActivity.class, null, "api/my_income_list");
		// The five fields are joined with spaces so one assert reports every figure. 1036.80 is
		// the 1000.00 principal plus the 36.80 profit, and the available 536.80 is the balance
		// seeded above, shown with two decimals although it was seeded as 536.8.
		assertEquals("1036.80 36.80 1000.00 536.80 0.00", text(a, R.id.tv_total_zichan) + " " + text(a, R.id.tv_shouyi) + " "
				+ text(a, R.id.tv_benjin) + " " + text(a, R.id.tv_keyong) + " " + text(a, R.id.tv_quxian));
		withText(a.getWindow().getDecorView(), "充值 / 提现").performClick();
		// The withdraw choice in the dialog goes through the api/personverify request before the
		// form is started.
		act(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_withdraw).performClick(), "api/personverify");
		Intent i = started(a, RechargeOrWithdrawActivity.class);
		assertFalse(i.getBooleanExtra("is_recharge", true));
		// The form receives the available balance and the verified name as extras.
		assertEquals("536.80 李梦", i.getStringExtra("can_reflect") + " " + i.getStringExtra("name"));
	}

	@Test
	public void aUserWithoutFiguresSeesZerosAndWithdrawsFromZero() throws Exception {
		signIn("13800000003");
		TotalProfitActivity a = open(TotalProfitActivity.class, null, "api/my_income_list");
		// A user with no income records gets no error toast, and every figure shows 0.00.
		assertNull(toast());
		assertEquals("0.00 0.00 0.00 0.00 0.00", text(a, R.id.tv_total_zichan) + " " + text(a, R.id.tv_shouyi) + " "
				+ text(a, R.id.tv_benjin) + " " + text(a, R.id.tv_keyong) + " " + text(a, R.id.tv_quxian));
		withText(a.getWindow().getDecorView(), "充值 / 提现").performClick();
		act(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_withdraw).performClick(), "api/personverify");
		Intent i = started(a, RechargeOrWithdrawActivity.class);
		// Opening the form from the very intent that was started checks that the zero balance
		// carries over into the remaining-money line.
		RechargeOrWithdrawActivity f = open(RechargeOrWithdrawActivity.class, i);
		assertEquals("0.00", text(f, R.id.tv_remain_money));
	}

	@Test
	public void anUnverifiedUserIsSentToVerifyTheName() throws Exception {
		signIn("13800000001");
		TotalProfitActivity a = open(TotalProfitActivity.class, null, "api/my_income_list");
		assertEquals("0.00", text(a, R.id.tv_total_zichan));
		withText(a.getWindow().getDecorView(), "充值 / 提现").performClick();
		act(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_recharge).performClick(), "api/personverify");
		// User 10001 has no verified name, so the check ends in a confirm dialog and the real-name
		// screen is started with auth set to the unverified label.
		confirm("您还没有实名认证，请前往实名认证");
		assertEquals("未认证", started(a, RealNameAuthActivity.class).getStringExtra("auth"));
	}

	@Test
	public void withdrawChecksTheAmountAndTheBalanceThenShowsTheHostedPage() throws Exception {
		server.user("10002").put("is_sina", 1);
		PayApi.setBalance(server, "10002", "536.80");
		PayApi.setPayPassword(server, "10002");
		signIn("13800000002");
		RechargeOrWithdrawActivity f = form(false);
		assertEquals("提现 李梦 536.80 立即提现", text(f, R.id.tv_title) + " " + text(f, R.id.tv_name) + " "
				+ text(f, R.id.tv_remain_money) + " " + text(f, R.id.btn_recharge_or_withdraw));
		// An empty field gets the enter-an-amount prompt; 0 and a lone dot both get the
		// must-be-above-0.00 message, so neither counts as a valid amount.
		pay(f, "");
		assertEquals("请输入金额", toast());
		pay(f, "0");
		assertEquals("输入的金额必须大于0.00元", toast());
		pay(f, ".");
		assertEquals("输入的金额必须大于0.00元", toast());
		// 536.81 is one cent above the 536.80 limit. The refusal comes after the pay-password
		// query and before any bank card lookup.
		act(() -> pay(f, "536.81"), "api/query_is_set_pay_password");
		assertEquals("提现的金额不可以大于可用余额", toast());
		assertFalse(server.log.contains("api/query_bank_card"));

		// no card on the hosted account: nothing to withdraw to
		act(() -> pay(f, "500"), "api/query_bank_card");
		assertFalse(server.log.contains("api/create_hosting_withdraw"));
		PayApi.bindCard(server, "10002");
		// Once a card is bound, the same amount reaches the hosted withdraw request. The returned
		// page is shown as HTML with the amount formatted as 500.00, and the form finishes.
		act(() -> pay(f, "500"), "api/create_hosting_withdraw");
		assertTrue(started(f, HtmlActivity.class).getStringExtra("html").contains("提现 500.00 元"));
		assertTrue(f.isFinishing());
		// Creating the withdraw leaves the user's balance untouched and records an order with
		// status unpaid.
		assertEquals("536.80", server.user("10002").getString("balance"));
		assertEquals("unpaid", server.db.getJSONArray("orders").getJSONObject(0).getString("status"));
	}

	@Test
	public void rechargeFirstSendsToSetThePayPasswordThenShowsTheBankPage() throws Exception {
		server.user("10002").put("is_sina", 1);
		signIn("13800000002");
		RechargeOrWithdrawActivity f = form(true);
		assertEquals("充值 13800000002 立即充值", text(f, R.id.tv_title) + " " + text(f, R.id.tv_name) + " "
				+ text(f, R.id.btn_recharge_or_withdraw));
		// Without a pay password, the recharge goes to set_pay_password instead of a deposit, and
		// the user is sent to the hosted web page with a paypassword url.
		act(() -> pay(f, "100"), "api/set_pay_password");
		assertEquals("请在托管页面设置支付密码", toast());
		assertTrue(started(f, WebActivity.class).getStringExtra("http_url").contains("paypassword"));
		assertTrue(f.isFinishing());

		PayApi.setPayPassword(server, "10002");
		// A fresh form is opened because the first one has finished.
		RechargeOrWithdrawActivity again = form(true);
		act(() -> pay(again, "100"), "api/create_hosting_deposit");
		assertTrue(started(again, HtmlActivity.class).getStringExtra("html").contains("充值 100.00 元"));
		// optString falls back to 0.00 because this user was never seeded with a balance key.
		assertEquals("0.00", server.user("10002").optString("balance", "0.00"));
	}

	@Test
	public void anOrderNumberThatCannotBeHadIsAnsweredAsFailed() throws Exception {
		// A one-slot array lets the lambda hand the callback result back to the test thread.
		String[] got = new String[1];
		DreamPresenter.getOrderNo(RuntimeEnvironment.getApplication(), server.base + "mobile/api/no_such_order.php", "100", true,
				(code, order, fee) -> got[0] = code + " " + order);
		waitFor(() -> got[0] != null);
		// The callback gets code 0 and the network-error message in the place of an order number.
		assertEquals("0 网络异常，请稍候再试", got[0]);
	}
}
