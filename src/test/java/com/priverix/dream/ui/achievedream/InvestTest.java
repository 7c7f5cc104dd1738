/*
 * Tests investing in a project: invest() opens the detail page, taps Invest and waits for the
 * month and rate dialog, kept in a and dialog for later steps, and sure() picks a month and
 * confirms, which asks api/query_charge. One test checks the amount rules; the others follow the
 * chain after confirming, changing account state on the server between rounds to reach recharge,
 * pay password, bank card and finally an order.
 */
package com.priverix.dream.ui.achievedream;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.priverix.dream.common.QUrl;
import com.priverix.dream.server.PayApi;
import com.priverix.dream.ui.HtmlActivity;
import com.priverix.dream.ui.WebActivity;
import com.priverix.dream.ui.login.LoginActivity;
import com.priverix.dream.ui.myaccount.RealNameAuthActivity;
import com.priverix.dream.ui.myaccount.profit.RechargeOrWithdrawActivity;
import com.solvidor.dream.R;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InvestTest extends DreamTestBase {

	AchieveDreamDetailActivity a;
	Dialog dialog;

	/** Opens the project, taps Invest and waits for the month and rate choices. */
	RadioGroup invest(String aid, int group) throws Exception {
		a = detail(aid);
		// Tapping Invest asks for the project detail again; the dialog is then found by its month
		// group.
		act(() -> a.findViewById(R.id.btn_invest).performClick(), "api/productDetail");
		dialog = dialogWith(R.id.group_month);
		return (RadioGroup) dialog.findViewById(group);
	}

	/** Picks the month, lets the amount settle and taps OK. */
	void sure(int month) throws Exception {
		((RadioGroup) dialog.findViewById(R.id.group_month)).getChildAt(month).performClick();
		// A typed amount is checked only after a pause, so two seconds of clock pass before OK.
		advance(Duration.ofSeconds(2));
		act(() -> dialog.findViewById(R.id.btn_sure).performClick(), "api/query_charge");
	}

	void tap(int id) {
		dialog.findViewById(id).performClick();
	}


	@Test
	public void investDialogBoundsStepAndMonthRatePairs() throws Exception {
		a = detail("2");
		// Signed out, Invest opens login marked is_return instead of the dialog.
		a.findViewById(R.id.btn_invest).performClick();
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("is_return", false));

		signIn("13800000001");
		RadioGroup months = invest("2", R.id.group_month), rates = (RadioGroup) dialog.findViewById(R.id.group_percent);
		EditText num = (EditText) dialog.findViewById(R.id.tv_num);
		assertEquals(3, rates.getChildCount());
		assertEquals("6个月", ((RadioButton) months.getChildAt(1)).getText().toString());
		assertFalse(rates.getChildAt(2).isClickable());
		assertEquals(0xffa0a0a0, ((RadioButton) months.getChildAt(2)).getCurrentTextColor());
		assertEquals("100", num.getText().toString());
		tap(R.id.btn_sure);
		assertEquals("请您先选择月份或利率", toast());

		// Picking a month checks its paired rate and sets the amount to that pair's ceiling, 3000
		// for the second pair, so adding is refused and subtracting steps by 100 to 2900.
		months.getChildAt(1).performClick();
		assertTrue(((RadioButton) rates.getChildAt(1)).isChecked());
		assertEquals(Color.WHITE, ((RadioButton) months.getChildAt(1)).getCurrentTextColor());
		assertEquals("3000", num.getText().toString());
		tap(R.id.iv_add);
		assertEquals("当前已是最高投资金额", toast());
		tap(R.id.iv_sub);
		assertEquals("2900", num.getText().toString());

		// Picking a rate checks its paired month too; the first pair allows 100 to 1000.
		rates.getChildAt(0).performClick();
		assertTrue(((RadioButton) months.getChildAt(0)).isChecked());
		assertEquals("1000", num.getText().toString());
		// After the pause 250, not a multiple of 100, is cut to 200; 5000 is out of range at once,
		// with no pause, and is set to the 1000 ceiling.
		num.setText("250");
		advance(Duration.ofSeconds(2));
		assertEquals("投资金额为100的倍数", toast());
		assertEquals("200", num.getText().toString());
		num.setText("5000");
		assertEquals("投资金额要介于100-1000之间", toast());
		assertEquals("1000", num.getText().toString());
		num.setText("100");
		advance(Duration.ofSeconds(2));
		tap(R.id.iv_sub);
		assertEquals("当前已是最低投资金额", toast());
		num.setText("50");
		tap(R.id.btn_sure);
		assertEquals("投资金额要介于100-1000之间", toast());
	}

	@Test
	public void lowBalanceOffersRechargeThenThePayChainGoesAsFarAsBillingLets() throws Exception {
		// uid 10002 with is_sina set and a zero balance gets the recharge dialog showing the
		// spec's charge_text; recharging asks personverify and opens the recharge screen.
		server.user("10002").put("is_sina", 1);
		signIn("13800000002");
		invest("1", R.id.group_month);
		sure(0);
		Dialog money = dialogWith(R.id.btn_recharge);
		assertEquals(server.db.getJSONObject("specs").getString("charge_text"),
				text(money, R.id.tv_content));
		act(() -> money.findViewById(R.id.btn_recharge).performClick(), "api/personverify");
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(RechargeOrWithdrawActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("0.00", i.getStringExtra("can_reflect"));

		sure(0);
		// Continuing past the recharge offer shows the protocol page; confirming without a pay
		// password opens the set-password web page and finishes the detail screen.
		dialogWith(R.id.btn_continue_invest).findViewById(R.id.btn_continue_invest).performClick();
		Dialog protocol = dialogWith(R.id.tv_sure);
		assertEquals(QUrl.tiaokuan + "投资协议", shadowOf((WebView) protocol.findViewById(R.id.wv)).getLastLoadedUrl());
		act(() -> protocol.findViewById(R.id.tv_sure).performClick(), "api/set_pay_password");
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getStringExtra("http_url").contains("paypassword"));
		assertTrue(a.isFinishing());

		// With a pay password and a 5000.00 balance on the server, a fresh detail screen is
		// needed, and the chain now stops at the missing bank card.
		PayApi.setPayPassword(server, "10002");
		PayApi.setBalance(server, "10002", "5000.00");
		invest("1", R.id.group_month);
		sure(0);
		act(() -> dialogWith(R.id.tv_sure).findViewById(R.id.tv_sure).performClick(), "api/query_bank_card");
		assertEquals("您尚未绑定银行卡", toast());

		// Once a card is bound the trade is created: an HTML page with 1000.00 opens, the detail
		// screen finishes, and one unpaid order for goods_attr_id 31 is stored.
		PayApi.bindCard(server, "10002");
		sure(0);
		act(() -> dialogWith(R.id.tv_sure).findViewById(R.id.tv_sure).performClick(), "api/create_hosting_collect_trade");
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(HtmlActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getStringExtra("html").contains("1000.00"));
		assertTrue(a.isFinishing());
		JSONObject order = server.db.getJSONArray("orders").getJSONObject(0);
		assertEquals("unpaid", order.getString("status"));
		assertEquals("31", order.getString("goods_attr_id"));
	}

	@Test
	public void unverifiedInvestorIsSentToRealNameAuth() throws Exception {
		signIn("13800000001");
		invest("2", R.id.group_month);
		sure(0);
		// uid 10001 is not verified, so the recharge offer leads to a choose dialog and then to
		// real-name auth with the auth extra set.
		act(() -> dialogWith(R.id.btn_recharge).findViewById(R.id.btn_recharge).performClick(), "api/personverify");
		Dialog choose = dialogWith(R.id.btn_choose_ok);
		assertEquals("您还没有实名认证，请前往实名认证", text(choose, R.id.tv_choose_message));
		choose.findViewById(R.id.btn_choose_ok).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(RealNameAuthActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("未认证", i.getStringExtra("auth"));
	}
}
