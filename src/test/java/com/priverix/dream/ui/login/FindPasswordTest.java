/*
 * Walks the reset-password screen from requesting an SMS code to signing in with the new password.
 * The code typed is the one the server recorded for this phone. The first submit uses two
 * different passwords, to show that the mismatch is caught on the device before any login call.
 */
package com.priverix.dream.ui.login;

import android.widget.EditText;

import com.priverix.dream.AppTestBase;
import com.priverix.dream.Session;
import com.priverix.dream.common.Utils;
import com.priverix.dream.ui.MainActivity;
import com.solvidor.dream.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FindPasswordTest extends AppTestBase {

	@Test
	public void newPasswordTwiceWithTheCodeThenSignedIn() throws Exception {
		final FindPasswordActivity a = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_phone)).setText("13800000002");
		a.findViewById(R.id.btn_get_verify_code).performClick();
		// The code request goes to the server, so it must finish before smsCode can return what
		// was sent.
		settle();
		((EditText) a.findViewById(R.id.et_verify_code)).setText(server.smsCode("findpassword", "13800000002"));
		((EditText) a.findViewById(R.id.et_password)).setText("newpass1");
		((EditText) a.findViewById(R.id.et_password_again)).setText("newpass2");
		withText(a.getWindow().getDecorView(), "提交").performClick();
		assertEquals("两次输入的密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
		assertFalse(server.log.contains("api/login"));

		((EditText) a.findViewById(R.id.et_password_again)).setText("newpass1");
		withText(a.getWindow().getDecorView(), "提交").performClick();
		// A successful reset signs the user in and opens the main screen, and the server then
		// holds the MD5 of the new password.
		waitFor(a::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(Session.get(a).isLogin());
		assertEquals(Utils.getMD5("newpass1"), server.user("10002").getString("password"));
	}
}
