/*
 * Exercises the profile screen: loading, and the gender, nickname, phone, introduction, avatar and
 * real-name rows. open() signs in and waits until the auth row has text, which the tests take as
 * the sign that the profile has loaded. Text fields are changed through edit() and saved(): edit()
 * taps a row, builds the edit screen from the intent that row started for a result, types the
 * value and taps tv_right; saved() waits for that screen to finish with result 100 and hands the
 * result back, after which the profile shows the new value. Values with C++, & and % check that
 * text reaches the server and comes back unchanged.
 */
package com.priverix.dream.ui.myaccount;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.priverix.dream.AppTestBase;
import com.priverix.dream.Session;
import com.solvidor.dream.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StandardInfoActivityTest extends AppTestBase {

	private StandardInfoActivity open(String phone) throws Exception {
		signIn(phone);
		final StandardInfoActivity a = Robolectric.buildActivity(StandardInfoActivity.class).setup().get();
		waitFor(() -> text(a, R.id.tv_auth).length() > 0);
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks the row, opens the edit screen it starts, types the value and presses 完成. */
	private EditNicknameOrSelfIntroduceActivity edit(StandardInfoActivity a, int row, int field, String value) {
		a.findViewById(row).performClick();
		Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
		// The edit screen is built from the row's own intent, which tells it which field to show.
		EditNicknameOrSelfIntroduceActivity e = Robolectric.buildActivity(EditNicknameOrSelfIntroduceActivity.class, started)
				.setup().get();
		((EditText) e.findViewById(field)).setText(value);
		e.findViewById(R.id.tv_right).performClick();
		return e;
	}

	/** Waits for the edit screen to save and close, then hands its result back as the system does. */
	private void saved(StandardInfoActivity a, EditNicknameOrSelfIntroduceActivity e) throws Exception {
		waitFor(e::isFinishing);
		assertEquals(100, shadowOf(e).getResultCode());
		// The result is matched to the request by the intent the edit screen was started with, so
		// the profile handles it as after a real return.
		shadowOf(a).receiveResult(e.getIntent(), 100, null);
	}

	@Test
	public void profileShowsTheUserFromTheServer() throws Exception {
		StandardInfoActivity a = open("13800000002");
		assertEquals("追梦人小李", text(a, R.id.tv_nickname));
		assertEquals("女", text(a, R.id.tv_sex));
		assertEquals("想带着吉他走遍中国。", text(a, R.id.tv_self_introduce));
		// An unset phone shows a placeholder in the colour 0xFFff5e45; once a phone is set it
		// turns grey and the row locks.
		assertEquals("未设置", text(a, R.id.tv_phone));
		assertEquals(0xFFff5e45, ((TextView) a.findViewById(R.id.tv_phone)).getCurrentTextColor());
		assertEquals("已认证", text(a, R.id.tv_auth));
		// The avatar comes from the server as its own image request.
		waitFor(() -> server.log.contains("pic/e67e22/u10002.png"));
	}

	@Test
	public void genderIsSavedAndShown() throws Exception {
		final StandardInfoActivity a = open("13800000001");
		a.findViewById(R.id.linear_sex).performClick();
		// Gender is picked in a dialog, then saved to the server and shown on the row.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_sex_woman).performClick();
		waitFor(() -> text(a, R.id.tv_sex).equals("女"));
		assertEquals("性别修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("女", server.user("10001").getString("gender"));
	}

	@Test
	public void nicknameIsSavedAndShownAgain() throws Exception {
		final StandardInfoActivity a = open("13800000001");
		EditNicknameOrSelfIntroduceActivity e = edit(a, R.id.linear_nickname, R.id.et_nickname, "小张C++&100%");
		saved(a, e);
		assertEquals("昵称修改成功", ShadowToast.getTextOfLatestToast());
		waitFor(() -> text(a, R.id.tv_nickname).equals("小张C++&100%"));
		assertEquals("小张C++&100%", server.user("10001").getString("alias"));
	}

	@Test
	public void nicknameDropsSpacesAndIsCutToElevenCharacters() throws Exception {
		// The stored alias contains a space, so the edit screen's prefill shows the filter at
		// work.
		server.user("10001").put("alias", "梦想家 小张");
		StandardInfoActivity a = open("13800000001");
		a.findViewById(R.id.linear_nickname).performClick();
		EditNicknameOrSelfIntroduceActivity e = Robolectric.buildActivity(EditNicknameOrSelfIntroduceActivity.class,
				shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
		EditText et = (EditText) e.findViewById(R.id.et_nickname);
		// Spaces are dropped even from the value the screen opens with.
		assertEquals("梦想家小张", et.getText().toString());

		// The filter acts while typing: spaces are removed and a warning is shown.
		et.setText("a b c");
		assertEquals("请不要输入空格", ShadowToast.getTextOfLatestToast());
		assertEquals("abc", et.getText().toString());
		// Twelve characters are cut to eleven with a warning, and the cursor is put at the end of
		// what is left.
		et.setText("123456789012");
		assertEquals("昵称不可以超过11位", ShadowToast.getTextOfLatestToast());
		assertEquals("12345678901", et.getText().toString());
		assertEquals(11, et.getSelectionEnd());

		// iv_close1 clears the field, so the submit below has nothing to send and is refused
		// without a request.
		e.findViewById(R.id.iv_close1).performClick();
		e.findViewById(R.id.tv_right).performClick();
		assertEquals("请输入您的昵称", ShadowToast.getTextOfLatestToast());
		assertFalse(server.log.contains("api/edituserinfo_res"));
	}

	@Test
	public void phoneCanBeSetOnceThenTheRowIsLocked() throws Exception {
		final StandardInfoActivity a = open("13800000001");
		// An empty phone is refused first; then 12800000001, eleven digits but not accepted as a
		// phone number, is refused too.
		EditNicknameOrSelfIntroduceActivity e = edit(a, R.id.linear_phone, R.id.et_phone, "");
		assertEquals("请输入您的手机号", ShadowToast.getTextOfLatestToast());
		((EditText) e.findViewById(R.id.et_phone)).setText("12800000001");
		e.findViewById(R.id.tv_right).performClick();
		assertEquals("请输入正确的11位手机号", ShadowToast.getTextOfLatestToast());

		((EditText) e.findViewById(R.id.et_phone)).setText("13900000009");
		e.findViewById(R.id.tv_right).performClick();
		saved(a, e);
		waitFor(() -> text(a, R.id.tv_phone).equals("13900000009"));
		assertEquals(0xFFa8a8a8, ((TextView) a.findViewById(R.id.tv_phone)).getCurrentTextColor());
		// Once set, the phone row is greyed, no longer clickable and loses its arrow.
		assertFalse(a.findViewById(R.id.linear_phone).isClickable());
		assertEquals(View.GONE, a.findViewById(R.id.iv_right).getVisibility());
		// A user without a hosted account saves the phone with no verification call.
		assertFalse(server.log.contains("api/binding_verify"));
	}

	@Test
	public void hostedAccountUserVerifiesThePhoneBeforeSavingIt() throws Exception {
		server.user("10001").put("is_sina", 1);
		final StandardInfoActivity a = open("13800000001");
		saved(a, edit(a, R.id.linear_phone, R.id.et_phone, "13900000009"));
		// For a hosted account the phone is verified before the profile edit that stores it.
		assertTrue(server.log.indexOf("api/binding_verify") < server.log.lastIndexOf("api/edituserinfo_res"));
		assertEquals("13900000009", server.user("10001").getString("tel"));
	}

	@Test
	public void introductionIsSavedAndShownAgain() throws Exception {
		final StandardInfoActivity a = open("13800000001");
		// A single space counts as an empty introduction.
		EditNicknameOrSelfIntroduceActivity e = edit(a, R.id.linear_self_introduce, R.id.et_self_introduce, " ");
		assertEquals("请填写个人信息", ShadowToast.getTextOfLatestToast());
		((EditText) e.findViewById(R.id.et_self_introduce)).setText("想学C++&涨到100%");
		e.findViewById(R.id.tv_right).performClick();
		saved(a, e);
		waitFor(() -> text(a, R.id.tv_self_introduce).equals("想学C++&涨到100%"));
		assertEquals("想学C++&涨到100%", server.user("10001").getString("introduction"));
	}

	@Test
	public void avatarFromTheGalleryIsCroppedUploadedAndShown() throws Exception {
		final StandardInfoActivity a = open("13800000001");
		a.findViewById(R.id.linear_head).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_native).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picked, crop.getData());
		Bitmap photo = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		final ImageView head = (ImageView) a.findViewById(R.id.iv_head);
		// The cropped bitmap is shown at once, before the upload answers.
		assertSame(photo, ((BitmapDrawable) head.getDrawable()).getBitmap());

		waitFor(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
		final String url = server.user("10001").getString("avatar");
		// The upload stores the new avatar under pic/up/ with the uid as its prefix.
		assertTrue(url.contains("pic/up/10001_"));
		waitFor(() -> server.log.contains(url.substring(url.indexOf("pic/up/"))));
		// The uploaded image, once downloaded, replaces the local bitmap, so the drawable changes
		// once more.
		waitFor(() -> ((BitmapDrawable) head.getDrawable()).getBitmap() != photo);
	}

	@Test
	public void cameraNeedsStorageAndAnEmptyCropChangesNothing() throws Exception {
		StandardInfoActivity a = open("13800000001");
		// With storage removed the camera is not started and a toast asks for an SD card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		a.findViewById(R.id.linear_head).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_photoing).performClick();
		assertEquals("请插入SD卡", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivityForResult());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		a.findViewById(R.id.linear_head).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_photoing).performClick();
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri file = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(file, crop.getData());
		// A crop that returns no data leaves the avatar as it was.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);

		// Storage lost between taking the photo and its result gives a different toast, and no
		// crop starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals("未找到存储卡，无法存储照片", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		// Lets any queued request run, so the log shows that none of the three cases sent an
		// avatar upload.
		settle();
		assertFalse(server.log.contains("api/edituserinfo_res"));
	}

	@Test
	public void realNameVerifiedFromTheProfileShowsAsVerified() throws Exception {
		final StandardInfoActivity a = open("13800000001");
		assertEquals("未认证", text(a, R.id.tv_auth));
		a.findViewById(R.id.linear_auth).performClick();
		Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
		final RealNameAuthActivity r = Robolectric.buildActivity(RealNameAuthActivity.class, started).setup().get();
		// The screen was started from the profile's row, so the form shows once its own check is
		// done.
		waitFor(() -> r.findViewById(R.id.ll_form).getVisibility() == View.VISIBLE);
		((EditText) r.findViewById(R.id.et_real_name)).setText("张明");
		((EditText) r.findViewById(R.id.et_id_card)).setText("11010119900307123x");
		r.findViewById(R.id.btn_submit).performClick();
		waitFor(r::isFinishing);
		assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
		assertEquals(200, shadowOf(r).getResultCode());
		// The lowercase x is stored as an upper-case X.
		assertEquals("11010119900307123X", server.user("10001").getString("cert_no"));
		assertEquals(1, Session.get(r).getIs_sina());

		// Result 200 handed back to the profile makes it reload the auth row.
		shadowOf(a).receiveResult(started, 200, null);
		waitFor(() -> text(a, R.id.tv_auth).equals("已认证"));
		a.findViewById(R.id.linear_auth).performClick();
		// Once verified, the row starts the screen without asking for a result, and that screen
		// shows the stored name with the form hidden.
		final RealNameAuthActivity v = Robolectric.buildActivity(RealNameAuthActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		waitFor(() -> text(v, R.id.tv_real_name).equals("张明"));
		assertEquals(View.GONE, v.findViewById(R.id.ll_form).getVisibility());
	}
}
