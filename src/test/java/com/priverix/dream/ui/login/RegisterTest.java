/*
 * Drives the sign-up screen through shared helpers. askCode() builds a new RegisterActivity into
 * the field a, types the phone and requests an SMS code; submit() fills code and password, sets
 * the agreement box and taps the button labelled 注册. askCode must therefore come first in each
 * test, and calling it again drops the earlier screen.
 */
package com.priverix.dream.ui.login;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.priverix.dream.AppTestBase;
import com.priverix.dream.Session;
import com.priverix.dream.ui.MainActivity;
import com.solvidor.dream.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTest extends AppTestBase {

	private RegisterActivity a;

	private void type(int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private void askCode(String phone) throws Exception {
		a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(R.id.et_phone, phone);
		a.findViewById(R.id.btn_get_verify_code).performClick();
		settle();
	}

	private void submit(String code, String password, boolean agree) {
		type(R.id.et_verify_code, code);
		type(R.id.et_password, password);
		((CheckBox) a.findViewById(R.id.cb_protocol)).setChecked(agree);
		withText(a.getWindow().getDecorView(), "注册").performClick();
	}

	@Test
	public void registerWithTheSmsCodeBindsThePhoneAndSignsIn() throws Exception {
		askCode("13900000009");
		assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
		Button btn = (Button) a.findViewById(R.id.btn_get_verify_code);
		// While counting down, the button must not be back to its enabled, original label.
		assertFalse(btn.isEnabled() && btn.getText().toString().equals("获取验证码"));
		assertTrue(btn.getText().toString().endsWith("秒后重新获取"));

		// The code the server recorded for this phone is the only one that passes.
		submit(server.smsCode("register", "13900000009"), "secret1", true);
		waitFor(a::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		Session session = Session.get(a);
		assertTrue(session.isLogin());
		assertEquals("13900000009", server.user(session.getUid()).getString("tel"));
	}

	@Test
	public void aWrongCodeMissingAgreementAndATakenPhoneAreRefused() throws Exception {
		askCode("13900000008");
		String code = server.smsCode("register", "13900000008");
		// Checks run in order on the device: agreement first, then a 6 to 20 character password,
		// so the five-character 12345 is refused before the code is sent anywhere.
		submit(code, "secret1", false);
		assertEquals("请同意《用户服务协议》", ShadowToast.getTextOfLatestToast());
		submit(code, "12345", true);
		assertEquals("请输入6-20位密码", ShadowToast.getTextOfLatestToast());
		// Picks a code that can never equal the real one: 1111 when the real code is 0000,
		// otherwise 0000.
		submit(code.equals("0000") ? "1111" : "0000", "secret1", true);
		// The wrong code does reach the server, so its answer must arrive before the toast is
		// read.
		settle();
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(Session.get(a).isLogin());

		// An already registered phone is refused when the code is asked for, before any form is
		// filled.
		askCode("13800000001");
		assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theCountdownEndsAndTheButtonCanAskAgain() throws Exception {
		askCode("13900000007");
		// 61 seconds runs the countdown out; the button is enabled again and its label no longer
		// counts.
		advance(Duration.ofSeconds(61));
		Button btn = (Button) a.findViewById(R.id.btn_get_verify_code);
		assertTrue(btn.isEnabled());
		assertFalse(btn.getText().toString().endsWith("秒后重新获取"));
	}
}
