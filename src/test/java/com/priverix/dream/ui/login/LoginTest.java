/*
 * Drives the login screen through open(), which starts it with the is_return flag, types phone and
 * password and taps login in one go, so each call works on a fresh screen. The tests cover a full
 * sign-in and its persistence, going back to the calling screen, the local input checks against a
 * server refusal, and how the main screen's account tab reacts to being signed in or out.
 */
package com.priverix.dream.ui.login;

import android.content.Intent;
import android.widget.EditText;

import com.priverix.dream.AppTestBase;
import com.priverix.dream.Session;
import com.priverix.dream.ui.MainActivity;
import com.solvidor.dream.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

	private LoginActivity open(boolean isReturn, String phone, String password) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class,
				new Intent().putExtra("is_return", isReturn)).setup().get();
		((EditText) a.findViewById(R.id.et_phone)).setText(phone);
		((EditText) a.findViewById(R.id.et_password)).setText(password);
		a.findViewById(R.id.btn_login).performClick();
		return a;
	}

	@Test
	public void loginFillsTheSessionKeepsItAcrossARestartAndOpensTheHomeTab() throws Exception {
		final LoginActivity a = open(false, "13800000001", "123456");
		waitFor(a::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// On success the session holds the uid, alias and identity id from the server, and the
		// phone number becomes the push alias.
		Session session = Session.get(a);
		assertTrue(session.isLogin());
		assertEquals("10001", session.getUid());
		assertEquals("梦想家小张", session.getAlias());
		assertEquals("10001", session.getbIdentity_id());
		assertEquals("13800000001", JPushInterface.getLastAlias());

		// a new process reads the session back from the stored preferences
		session.close();
		advance(Duration.ofMillis(200));
		// Built from the application context after close(), so its values can only come from what
		// was stored.
		final Session again = Session.get(RuntimeEnvironment.getApplication());
		assertTrue(again.isLogin());
		assertEquals("10001", again.getUid());
		assertEquals(session.getToken(), again.getToken());
		assertEquals("梦想家小张", again.getAlias());
	}

	@Test
	public void loginFromAnotherScreenReturnsToIt() throws Exception {
		// With is_return true the screen just finishes and starts nothing, leaving the user on the
		// screen that asked for login.
		LoginActivity a = open(true, "13800000002", "123456");
		waitFor(a::isFinishing);
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("10002", Session.get(a).getUid());
	}

	@Test
	public void inputChecksAndAWrongPasswordKeepTheUserSignedOut() throws Exception {
		// Ten digits fail the length check and an empty password fails next; the log shows neither
		// reached the server.
		open(false, "1380000000", "123456");
		assertEquals("请输入11位手机号码", ShadowToast.getTextOfLatestToast());
		open(false, "13800000001", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		assertFalse(server.log.contains("api/login"));

		final LoginActivity a = open(false, "13800000001", "654321");
		// A wrong password is refused by the server, so the test must wait for the answer; the
		// screen then stays open and the session stays signed out.
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		assertFalse(Session.get(a).isLogin());
	}

	@Test
	public void myAccountTabAsksForLoginWhenSignedOutAndOpensWhenSignedIn() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		main.findViewById(R.id.iv_my_account).performClick();
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// is_return makes the login screen come back here instead of opening a new main screen.
		assertTrue(login.getBooleanExtra("is_return", false));

		signIn("13800000001");
		// Moves the clock past the tab's double-tap guard, so the second tap is not ignored.
		advance(Duration.ofSeconds(1));
		main.findViewById(R.id.iv_my_account).performClick();
		// Signed in, the tap selects the account tab itself: its icon switches, the avatar shows
		// and nothing new is started.
		assertEquals(R.drawable.tab_4_1, shadowOf(((android.widget.ImageView) main.findViewById(R.id.iv_my_account))
				.getDrawable()).getCreatedFromResId());
		assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.iv_head).getVisibility());
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
