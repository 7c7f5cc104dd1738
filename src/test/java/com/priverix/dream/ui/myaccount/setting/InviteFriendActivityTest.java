/*
 * Checks the invite screen. It waits for the QR code view and the logo image, checks the version
 * line, then taps the QR code to open a share action. The platform that leads the share board
 * depends on which apps the package manager reports as installed.
 */
package com.priverix.dream.ui.myaccount.setting;

import android.content.pm.PackageInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.priverix.dream.AppTestBase;
import com.priverix.dream.common.Utils;
import com.solvidor.dream.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InviteFriendActivityTest extends AppTestBase {

	@Test
	public void inviteShowsLogoVersionAndQrCodeAndTheQrCodeSharesTheApp() throws Exception {
		final InviteFriendActivity a = Robolectric.buildActivity(InviteFriendActivity.class).setup().get();
		final ImageView qr = (ImageView) a.findViewById(R.id.iv_qrcode);
		// The test waits for the QR view to become enabled before reading the version line or its
		// drawable.
		waitFor(qr::isEnabled);
		assertEquals("梦舍 v" + Utils.getVersionName(a), ((TextView) a.findViewById(R.id.tv_version)).getText().toString());
		final ImageView logo = (ImageView) a.findViewById(R.id.iv_logo);
		waitFor(() -> logo.getDrawable() != null && qr.getDrawable() != null);

		qr.performClick();
		waitFor(() -> ShareAction.getLastOpened() != null && "WEIXIN 分享成功啦".equals(ShadowToast.getTextOfLatestToast()));
		ShareAction share = ShareAction.getLastOpened();
		assertEquals("梦舍", share.getTitle());
		// The shared link is the url from the server's version record.
		assertEquals(server.db.getJSONObject("version").getString("url"), share.getTargetUrl());
		assertEquals(SHARE_MEDIA.WEIXIN, share.getDisplayList()[0]);

		// with the Weibo app on the phone, Weibo leads the share board
		PackageInfo weibo = new PackageInfo();
		weibo.packageName = "com.sina.weibo";
		// Installing a package named com.sina.weibo in the shadow package manager makes the next
		// share lead with SINA instead of WEIXIN.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weibo);
		qr.performClick();
		waitFor(() -> "SINA 分享成功啦".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ShareAction.getLastOpened() != share);
		// Each tap opens a new ShareAction; this one lists five platforms.
		assertEquals(5, ShareAction.getLastOpened().getDisplayList().length);
	}
}
