/*
 * Checks the update flow MainActivity runs at start. Each test edits the server's version record,
 * builds the main screen and reads the dialog it shows. An accepted update must download the
 * package to a fixed path with percentage progress. When the signers match, it must hand the
 * package to the installer and kill the process; with another signer, the file is deleted. A
 * forced update cannot be cancelled, and its negative button finishes the screen. compareVersion
 * and reading STAT_ID from meta-data are checked directly.
 */
package com.priverix.dream.common;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Environment;
import android.widget.TextView;

import com.priverix.dream.AppTestBase;
import com.priverix.dream.base.BaseDialog;
import com.priverix.dream.ui.MainActivity;
import com.solvidor.dream.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.priverix.dream.common.UpdateVersionService.compareVersion;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

public class UpdateVersionServiceTest extends AppTestBase {

	private MainActivity main;

	/** The main screen checks the version; the server has 2.0. */
	private BaseDialog start(String forced) throws Exception {
		// The forced flag is stored as the string "0" or "1".
		server.db.getJSONObject("version").put("version", "2.0").put("is_qiangzhi_update", forced);
		// Mounted before the screen starts, since the download is written to external storage (see
		// apk()).
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The dialog comes only after the version request is answered, so the looper must run
		// until it shows.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof BaseDialog);
		BaseDialog d = (BaseDialog) ShadowDialog.getLatestDialog();
		assertEquals("版本号:2.0", text(d, R.id.tv_dialog_title));
		return d;
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static File apk() {
		// The file name carries the server's version, 2.0.
		return new File(Environment.getExternalStorageDirectory(), "download/Newady-2.0.apk");
	}

	private void downloaded() throws Exception {
		waitFor(() -> "文件下载完成，正在安装更新".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void newerVersionDownloadsWithProgressAndHandsTheInstallToTheSystem() throws Exception {
		// the phone reads the downloaded package as signed with the app's own key
		PackageManager pm = getApplication().getPackageManager();
		// The same Signature array goes to the installed package and to the archive at apk(), so
		// both report one signer. The forced test sets none of this, so there the signers differ.
		Signature[] key = {new Signature("0102030405")};
		shadowOf(pm).getInternalMutablePackageInfo(getApplication().getPackageName()).signatures = key;
		PackageInfo archive = new PackageInfo();
		archive.signatures = key;
		shadowOf(pm).setPackageArchiveInfo(apk().getAbsolutePath(), archive);

		BaseDialog d = start("0");
		assertEquals("发现新版本\n是否更新？", text(d, R.id.tv_dialog_message));
		d.findViewById(R.id.btn_positive).performClick();
		// Taken right after the click, so this is the progress dialog and not the update dialog.
		Dialog progress = ShadowDialog.getLatestDialog();
		downloaded();
		// The progress text must be one or more digits followed by a percent sign.
		assertTrue(text(progress, R.id.tv).matches("\\d+%"));
		// The whole body must be on disk: 8192 bytes.
		assertEquals(8192, apk().length());
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk().getAbsolutePath(), install.getData().getPath());
		// Under Robolectric the kill is only recorded, so the test can check it.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void forcedUpdateCannotBeDismissedAndAnApkOfAnotherSignerIsNotInstalled() throws Exception {
		BaseDialog d = start("1");
		assertEquals("发现新版本\n需要更新才能继续使用。", text(d, R.id.tv_dialog_message));
		assertFalse(shadowOf(d).isCancelable());
		assertEquals("退出", text(d, R.id.btn_negative));
		d.findViewById(R.id.btn_positive).performClick();
		downloaded();
		// With no matching signer, the downloaded file is removed and no installer is started.
		assertFalse("deleted", apk().exists());
		assertNull(shadowOf(main).getNextStartedActivity());

		// A new MainActivity is built and main now points to it, so isFinishing is read on the
		// screen whose button was pressed.
		d = start("1");
		d.findViewById(R.id.btn_negative).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void versionsCompareNumberByNumberAndTheSameVersionOffersNothing() throws Exception {
		// The parts compare as numbers: 10 is more than 9 even though "10" sorts before "9" as
		// text. An extra part makes a version newer, but an extra zero part does not, so 1.2.0 is
		// not newer than 1.2.
		assertTrue(compareVersion("1.10", "1.9"));
		assertTrue(compareVersion("1.2.1", "1.2"));
		assertFalse(compareVersion("1.2.0", "1.2"));
		assertFalse(compareVersion("1.9", "1.10"));

		// Neither server version may lead to an update dialog. settle lets each screen's version
		// request be answered before the next one starts.
		for (String version : new String[] {"1.0", "1.0-beta"}) {
			server.db.getJSONObject("version").put("version", version);
			main = Robolectric.buildActivity(MainActivity.class).setup().get();
			settle();
		}
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d instanceof BaseDialog);
		}

		// a statistics id written as a number in the manifest's meta-data
		Bundle meta = new Bundle();
		// Stored as an int, not a String, so getSTAT_ID must turn the number into "1234".
		meta.putInt("STAT_ID", 1234);
		shadowOf(getApplication().getPackageManager()).getInternalMutablePackageInfo(getApplication().getPackageName())
				.applicationInfo.metaData = meta;
		assertEquals("1234", new UpdateVersionService(QUrl.version_update, main).getSTAT_ID());
	}
}
