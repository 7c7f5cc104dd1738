/*
 * Covers the account page inside the main screen: what it shows signed in and signed out, which
 * screen each entry starts and with which extras, and how a new avatar goes from camera or gallery
 * through cropping to upload. accountTab() builds MainActivity through a controller kept in main,
 * so a test can pause and resume it later. view() reaches the page itself. Server figures are
 * seeded on the test server's user before signing in, so the first account read returns them.
 */
package com.priverix.dream.ui.myaccount;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.priverix.dream.AppTestBase;
import com.priverix.dream.Session;
import com.priverix.dream.SessionManager;
import com.priverix.dream.common.Utils;
import com.priverix.dream.ui.MainActivity;
import com.priverix.dream.ui.login.LoginActivity;
import com.priverix.dream.ui.myaccount.achievedreammoney.AchieveDreamMoneyActivity;
import com.priverix.dream.ui.myaccount.bankcard.BankCardActivity;
import com.priverix.dream.ui.myaccount.dealrecord.DealRecordActivity;
import com.priverix.dream.ui.myaccount.fansandattention.FansAndAttentionActivity;
import com.priverix.dream.ui.myaccount.msgcenter.MsgCenterActivity;
import com.priverix.dream.ui.myaccount.profit.ProfitActivity;
import com.priverix.dream.ui.myaccount.profit.TotalProfitActivity;
import com.priverix.dream.ui.myaccount.setting.SettingActivity;
import com.priverix.dream.ui.myaccount.showtalent.ShowTalentActivity;
import com.solvidor.dream.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyAccountViewTest extends AppTestBase {

	/**
	 * Kept so the avatar test can pause and resume the same screen, which makes the page read the
	 * account again.
	 */
	private ActivityController<MainActivity> main;

	/** Opens the main screen and taps the account tab, as a user does. */
	private MainActivity accountTab() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		// the tab ignores a tap within 500 ms of the last one, which an earlier test may have made at this clock time
		Utils.isFastDoubleClick();
		// 600 ms is past the 500 ms window, so the tap below is counted.
		advance(Duration.ofMillis(600));
		main.get().findViewById(R.id.iv_my_account).performClick();
		return main.get();
	}

	private static MyAccountView view(MainActivity a) {
		// The account page is the child at index 3 of the frame that holds the tab pages.
		return (MyAccountView) ((FrameLayout) a.findViewById(R.id.frame_dynamic_view)).getChildAt(3);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void accountTabShowsTheUserAndFiguresFromTheServer() throws Exception {
		// These fields are read when the account loads, so they must be set before signIn and the
		// tab tap.
		server.user("10001").put("yesterday_shouyi", "1.25").put("leiji_shouyi", "36.80").put("total_zichan", "1036.80")
				.put("is_sina", 1);
		signIn("13800000001");
		final MainActivity a = accountTab();
		waitFor(() -> text(a, R.id.tv_nickname).equals("梦想家小张"));
		// a hosted-account user also sees the withhold authority, which billing reports as not given
		waitFor(() -> text(a, R.id.tv_empower).equals("未授权"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.linear_empower).getVisibility());
		// The figures are shown exactly as the server's strings, with no reformatting.
		assertEquals("1.25", text(a, R.id.tv_yesterday_shouyi));
		assertEquals("36.80", text(a, R.id.tv_leiji_shouyi));
		assertEquals("1036.80", text(a, R.id.tv_total_zichan));
		// The avatar image is fetched from the server as its own request, which shows up in the
		// log.
		waitFor(() -> server.log.contains("pic/4a90d9/u10001.png"));
	}

	@Test
	public void signedOutOnTheAccountTabItsEntriesAskForLogin() throws Exception {
		// an ad or push opens the main screen on the account tab whether or not the user is signed in
		SessionManager.get(RuntimeEnvironment.getApplication()).writeStringKV("pageIndex", "3");
		// The stored pageIndex 3 makes the main screen open straight on the account tab, without a
		// tap.
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Signed out, the page shows a login prompt and zero assets, and the withhold row is
		// hidden.
		assertEquals("点击登录", text(a, R.id.tv_nickname));
		assertEquals("0.00", text(a, R.id.tv_total_zichan));
		assertEquals(View.GONE, a.findViewById(R.id.linear_empower).getVisibility());
		// A signed-out entry sends the user to login with is_return, so they come back here
		// afterwards.
		view(a).iv_head.performClick();
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("is_return", false));
	}

	@Test
	public void eachEntryOpensItsScreenWithTheExtrasItReads() throws Exception {
		server.user("10001").put("leiji_shouyi", "36.80");
		signIn("13800000001");
		final MainActivity a = accountTab();
		waitFor(() -> text(a, R.id.tv_leiji_shouyi).equals("36.80"));
		// Each row pairs a tapped view with the screen it must start; the order matters because
		// the extras below are checked by index.
		Object[][] entries = { { R.id.linear_info, StandardInfoActivity.class }, { R.id.tv_setting, SettingActivity.class },
				{ R.id.linear_yesterday, ProfitActivity.class }, { R.id.linear_leiji, ProfitActivity.class },
				{ R.id.linear_total_zichan, TotalProfitActivity.class },
				{ R.id.linear_dream_money, AchieveDreamMoneyActivity.class },
				{ R.id.linear_deal_record, DealRecordActivity.class }, { R.id.linear_bank_card, BankCardActivity.class },
				{ R.id.linear_talent, ShowTalentActivity.class }, { R.id.linear_fans, FansAndAttentionActivity.class },
				{ R.id.linear_attention, FansAndAttentionActivity.class }, { R.id.linear_remind, MsgCenterActivity.class } };
		Intent[] started = new Intent[entries.length];
		for (int i = 0; i < entries.length; i++) {
			a.findViewById((Integer) entries[i][0]).performClick();
			// getNextStartedActivity removes the intent from the queue, so each tap's intent is
			// read once and cannot leak into the next check.
			started[i] = shadowOf(a).getNextStartedActivity();
			assertEquals(((Class<?>) entries[i][1]).getName(), started[i].getComponent().getClassName());
		}
		// Each default is the opposite of the expected value, so a missing extra fails:
		// yesterday's profit opens with isTotal false, the cumulative one with isTotal true.
		assertEquals(false, started[2].getBooleanExtra("isTotal", true));
		assertEquals(true, started[3].getBooleanExtra("isTotal", false));
		assertEquals("36.80", started[3].getStringExtra("leiji_shouyi"));
		// Only leiji_shouyi was seeded, so total assets are passed on as 0.00.
		assertEquals("0.00", started[3].getStringExtra("total_zichan"));
		assertTrue(started[8].getBooleanExtra("is_show_talent", false));
		// The fans and attention rows open the same screen, told apart by flag 1 and 2; the
		// attention row also passes the user's own uid.
		assertEquals(1, started[9].getIntExtra("flag", 0));
		assertEquals(2, started[10].getIntExtra("flag", 0));
		assertEquals("10001", started[10].getStringExtra("p_uid"));
	}

	@Test
	public void avatarFromTheCameraIsCroppedUploadedAndShown() throws Exception {
		signIn("13800000001");
		final MainActivity a = accountTab();
		// the old avatar is shown first, so that it cannot land over the new one
		waitFor(() -> shadowOf(view(a).iv_head.getDrawable()).getCreatedFromResId() != R.drawable.account_icon_head);
		// The camera path only runs while external storage reads as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		view(a).iv_head.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_photoing).performClick();
		// The camera writes to the screen's image Uri, and a result with no data starts the crop
		// on that same Uri.
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		assertEquals(a.getImageUri(), camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);

		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(a.getImageUri(), crop.getData());
		Bitmap photo = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		// The crop hands back its bitmap under the extra data, and the page shows it at once,
		// before the upload answers.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		waitFor(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertSame(photo, ((BitmapDrawable) view(a).iv_head.getDrawable()).getBitmap());

		// back on the tab, the account is read again and shows the uploaded picture from the server
		final String url = server.user("10001").getString("avatar");
		main.pause().resume();
		// The log holds request paths, so the avatar URL is cut from pic/up/ onward before
		// matching.
		waitFor(() -> server.log.contains(url.substring(url.indexOf("pic/up/"))));
	}

	@Test
	public void galleryPickGoesToTheCrop() throws Exception {
		signIn("13800000001");
		MainActivity a = accountTab();
		view(a).iv_head.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_native).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		// From the gallery, the picked content Uri goes straight to the crop as its data.
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		android.net.Uri picked = android.net.Uri.parse("content://media/external/images/media/7");
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(picked, shadowOf(a).getNextStartedActivityForResult().intent.getData());
	}
}
