/*
 * Drives ShareDialog with a recording WeChat API. The two share buttons must each send one
 * request, first to the session scene and then to the next scene, with a fixed title and the
 * server's guide page as the link. The save button must write the bitmap into a folder on external
 * storage and report success, and it must report an unmounted card and a failed write through
 * different toasts.
 */
package com.priverix.dream.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;

import com.priverix.dream.AppTestBase;
import com.solvidor.dream.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;

public class ShareDialogTest extends AppTestBase {

	@Test
	public void sharesTheServerLinkToWeChatAndSavesThePicture() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		WXAPIFactory.RecordingWXAPI wx = (WXAPIFactory.RecordingWXAPI) WXAPIFactory.createWXAPI(a, "wx-app");
		ShareDialog d = new ShareDialog(a, wx, QUrl.aboutshare, "type=application", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
		d.show();
		d.findViewById(R.id.tv_wx).performClick();
		waitFor(() -> wx.getSentReqs().size() == 1);
		// The dialog is shown again before each click, so every click lands on a shown dialog.
		d.show();
		d.findViewById(R.id.tv_friend).performClick();
		waitFor(() -> wx.getSentReqs().size() == 2);
		// scene++ expects tv_wx to have sent to WXSceneSession and tv_friend to the constant one
		// above it.
		int scene = SendMessageToWX.Req.WXSceneSession;
		for (Object o : wx.getSentReqs()) {
			SendMessageToWX.Req req = (SendMessageToWX.Req) o;
			assertEquals(scene++, req.scene);
			assertEquals("梦舍：助力圆梦，分享才艺", req.message.title);
			assertEquals(server.base + "mobile/tiaokuan.php?subject=新手指南", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		}

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		d.show();
		d.findViewById(R.id.tv_save).performClick();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// Exactly one file, the picture, must be in the folder after one save.
		assertEquals(1, new File(Environment.getExternalStorageDirectory(), "晨光").list().length);

		// a save that fails says so
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		d.show();
		d.findViewById(R.id.tv_save).performClick();
		assertEquals("无法获取SDCard目录", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "晨光");
		// Removes the saved picture and the folder, then puts a plain file of the same name in its
		// place, so the next save cannot use the folder and must report failure.
		dir.listFiles()[0].delete();
		dir.delete();
		dir.createNewFile(); // a file where the folder should be
		d.show();
		d.findViewById(R.id.tv_save).performClick();
		assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
	}
}
