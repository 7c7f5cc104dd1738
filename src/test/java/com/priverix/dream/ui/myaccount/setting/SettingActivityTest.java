/*
 * Checks the settings screen: the cache size line and the clear-cache row, the rows that start
 * other screens, and logging out. The logout test then closes the session and reads it back from
 * the stored preferences, so the signed-out state is shown to outlast a restart.
 */
package com.priverix.dream.ui.myaccount.setting;

import android.content.Intent;
import android.widget.TextView;

import com.priverix.dream.AppTestBase;
import com.priverix.dream.Session;
import com.priverix.dream.common.QUrl;
import com.priverix.dream.ui.MainActivity;
import com.priverix.dream.ui.WebActivity;
import com.solvidor.dream.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingActivityTest extends AppTestBase {

	@Test
	public void settingsShowTheCacheSizeAndClearCacheEmptiesIt() throws Exception {
		// A 2048-byte file in the cache dir's pic folder is written before the screen opens, so
		// the size line reads 2.00KB (2048 / 1024).
		File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic/a.png");
		cached.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(cached)) {
			out.write(new byte[2048]);
		}
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		TextView size = (TextView) a.findViewById(R.id.tv_cache);
		assertEquals("设置", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("2.00KB", size.getText().toString());

		// Clearing deletes the file itself and resets the shown size to 0.00KB.
		a.findViewById(R.id.linear_clear_cache).performClick();
		assertEquals("清空缓存完成", ShadowToast.getTextOfLatestToast());
		assertEquals("0.00KB", size.getText().toString());
		assertFalse(cached.exists());
	}

	@Test
	public void rowsOpenInviteFriendsTheUsageHelpPageAndFeedback() throws Exception {
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		a.findViewById(R.id.tv_invite_friend).performClick();
		assertEquals(InviteFriendActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.tv_feedback).performClick();
		assertEquals(FeedbackActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		a.findViewById(R.id.tv_use_help).performClick();
		Intent help = shadowOf(a).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), help.getComponent().getClassName());
		// The help page url is QUrl.tiaokuan with the page name appended, passed as http_url.
		assertEquals(QUrl.tiaokuan + "使用帮助", help.getStringExtra("http_url"));
		// Building WebActivity from the same intent checks that its WebView loads exactly that
		// url.
		WebActivity web = Robolectric.buildActivity(WebActivity.class, help).setup().get();
		assertEquals(QUrl.tiaokuan + "使用帮助", shadowOf((android.webkit.WebView) web.findViewById(R.id.wv)).getLastLoadedUrl());
	}

	@Test
	public void logOutSignsOutForGoodEvenAfterARestart() throws Exception {
		signIn("13800000001");
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		a.findViewById(R.id.btn_logout).performClick();
		// Logout goes through a confirmation dialog, and the OK button there signs out.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_choose_ok).performClick();
		Intent main = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// FLAG_ACTIVITY_CLEAR_TASK makes MainActivity start a fresh task, dropping the settings
		// screen and whatever sat below it.
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertFalse(Session.get(a).isLogin());

		// a new process reads the session back from the stored preferences
		Session.get(a).close();
		advance(Duration.ofMillis(200));
		final Session again = Session.get(RuntimeEnvironment.getApplication());
		// After the reload the uid is still 10001 while the login flag is false and the token is
		// empty, so logout keeps the uid but clears the token.
		waitFor(() -> "10001".equals(again.getUid()));
		assertFalse(again.isLogin());
		assertEquals("", again.getToken());
	}
}
