/*
 * Checks the set-pay-password row in settings. A verified user with no password goes through the
 * name check and set_pay_password to the hosted web page, and the screen finishes. A user who
 * already has a password gets a toast from the query request. An unverified user is sent to the
 * real-name screen.
 */
package com.priverix.dream.ui.myaccount.setting;

import com.priverix.dream.server.PayApi;
import com.priverix.dream.ui.WebActivity;
import com.priverix.dream.ui.myaccount.MoneyTestBase;
import com.priverix.dream.ui.myaccount.RealNameAuthActivity;
import com.solvidor.dream.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SettingPayPasswordTest extends MoneyTestBase {

	@Test
	public void aVerifiedUserIsSentToTheHostedPageUntilThePasswordIsSet() throws Exception {
		server.user("10002").put("is_sina", 1);
		signIn("13800000002");
		SettingActivity a = open(SettingActivity.class, null);
		// Both requests are listed because the name check comes first and the password request
		// follows it.
		act(() -> a.findViewById(R.id.tv_set_pay_password).performClick(), "api/personverify", "api/set_pay_password");
		assertTrue(started(a, WebActivity.class).getStringExtra("http_url").contains("paypassword"));
		assertTrue(a.isFinishing());

		PayApi.setPayPassword(server, "10002");
		SettingActivity again = open(SettingActivity.class, null);
		// With the password set, the tap leads to the query request and ends in the already-set
		// toast.
		act(() -> again.findViewById(R.id.tv_set_pay_password).performClick(), "api/query_is_set_pay_password");
		assertEquals("您已经设置支付密码", toast());
	}

	@Test
	public void anUnverifiedUserIsSentToVerifyTheName() throws Exception {
		server.user("10001").put("is_sina", 1);
		signIn("13800000001");
		SettingActivity a = open(SettingActivity.class, null);
		act(() -> a.findViewById(R.id.tv_set_pay_password).performClick(), "api/personverify");
		confirm("您还没有实名认证，请前往实名认证");
		assertEquals("未认证", started(a, RealNameAuthActivity.class).getStringExtra("auth"));
	}
}
