/*
 * Robolectric tests of SelectPicActivity, the picture picker, plus helpers that
 * PublishActivityTest reuses. picture() puts a PNG and its MediaStore row on the simulated device,
 * and open() starts the picker and waits until its grid is loaded. The tests click grid items,
 * tick icons, the folder popup and the camera tile, then read toasts, the done button's count and
 * the result Intent. The static modified counter is shared by every picture() call, so the order
 * of those calls decides the order in the picker, where the tests expect newest first.
 */
package com.priverix.dream.ui.selectpic;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.priverix.dream.AppTestBase;
import com.priverix.dream.server.DreamServer;
import com.solvidor.dream.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SelectPicActivityTest extends AppTestBase {

	/**
	 * Only ever incremented and never reset, even between tests, so each new picture is newer than
	 * every earlier one.
	 */
	private static int modified;

	/** Puts an n×n picture on the device (its file and its media store row, newer than the last) and gives its path. */
	public static String picture(String dir, int n) throws Exception {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DISPLAY_NAME, "p" + n + ".png");
		v.put(MediaStore.Images.Media.RELATIVE_PATH, dir);
		v.put(MediaStore.Images.Media.DATE_MODIFIED, ++modified);
		Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		// The media store picks the file path for the row; reading DATA back is how the file gets
		// written exactly where the picker will look.
		Cursor c = cr.query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
		c.moveToFirst();
		File f = new File(c.getString(0));
		c.close();
		// The relative folder, such as DCIM/Camera, may not exist yet on the simulated storage.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), DreamServer.png(0x336699, n));
		return f.getPath();
	}

	/** The picker as the publish screens start it, once it shows the device's pictures. */
	public static SelectPicActivity open(Intent started, int cells) throws Exception {
		final SelectPicActivity p = Robolectric.buildActivity(SelectPicActivity.class, started).setup().get();
		// The count includes a leading camera tile when the picker shows one: with three pictures
		// and type 1, cells is 4.
		waitFor(() -> grid(p).getAdapter() != null && grid(p).getAdapter().getCount() == cells);
		return p;
	}

	public static GridView grid(Activity a) {
		return (GridView) a.findViewById(R.id.gv_pic);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static View cell(Activity a, int i) {
		GridView gv = grid(a);
		// A GridView only has child views for visible rows, so the position is scrolled into view
		// and the looper is idled to let layout run before the child is read.
		gv.setSelection(i);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The child index is relative to the first visible position: with position 2 visible from
		// 0, it is child 2.
		return gv.getChildAt(i - gv.getFirstVisiblePosition());
	}

	private static Intent picker(int type, int max) {
		return new Intent(RuntimeEnvironment.getApplication(), SelectPicActivity.class).putExtra("type", type).putExtra("max", max);
	}

	@Test
	public void picturesArePickedFromFoldersUpToMax() throws Exception {
		String a = picture("DCIM/Camera", 40), b = picture("DCIM/Camera", 41), c = picture("Pictures/Screenshots", 42);
		// Type 1 with max 2: four cells, the camera tile ("" at position 0) and then c, b, a,
		// newest first.
		SelectPicActivity p = open(picker(1, 2), 4);
		assertEquals("选择图片", text(p, R.id.tv_title));
		assertEquals("所有图片", text(p, R.id.tv_folder));
		assertEquals(Arrays.asList("", c, b, a), Arrays.asList(grid(p).getItemAtPosition(0), grid(p).getItemAtPosition(1),
				grid(p).getItemAtPosition(2), grid(p).getItemAtPosition(3)));
		// Finishing with nothing picked only shows a toast and does not finish.
		p.findViewById(R.id.tv_right).performClick();
		assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());

		grid(p).performItemClick(null, 1, 1);
		// Both ways of picking count: an item click picks c and the tick on b's cell picks b,
		// giving 2 of 2.
		cell(p, 2).findViewById(R.id.iv_select).performClick();
		assertEquals("完成(2/2)", text(p, R.id.tv_right));
		assertNotNull(((ImageView) cell(p, 2).findViewById(R.id.iv_image)).getColorFilter());
		// A third pick over max is refused with a toast, and the count stays at 2.
		grid(p).performItemClick(null, 3, 3);
		assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast());
		// Clicking a picked item again unpicks it, so c is dropped and its image loses the filter.
		grid(p).performItemClick(null, 1, 1);
		assertEquals("完成(1/2)", text(p, R.id.tv_right));
		assertNull(((ImageView) cell(p, 1).findViewById(R.id.iv_image)).getColorFilter());

		p.findViewById(R.id.tv_folder).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		ListView folders = (ListView) pop.getContentView().findViewById(R.id.lv_folder);
		shadowOf(folders).populateItems();
		// Three rows; the third is the Camera folder, showing its two pictures.
		assertEquals(3, folders.getCount());
		View camera = folders.getChildAt(2);
		assertEquals("Camera", ((TextView) camera.findViewById(R.id.tv_folderName)).getText().toString());
		assertEquals("2张", ((TextView) camera.findViewById(R.id.tv_itemCount)).getText().toString());
		camera.performClick();
		assertFalse(pop.isShowing());
		assertEquals("Camera", text(p, R.id.tv_folder));
		// Inside a folder there is no camera tile: just b and a. b is still picked from before the
		// switch.
		assertEquals(2, grid(p).getCount());
		assertNotNull(((ImageView) cell(p, 0).findViewById(R.id.iv_image)).getColorFilter());
		grid(p).performItemClick(null, 1, 1);
		p.findViewById(R.id.tv_right).performClick();
		assertTrue(p.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		// Both extras hold the picks in picking order, b (picked earlier) and then a.
		assertEquals(Arrays.asList(b, a), shadowOf(p).getResultIntent().getStringArrayListExtra("list"));
		assertEquals(Arrays.asList(b, a), shadowOf(p).getResultIntent().getStringArrayListExtra("imglist"));
	}

	@Test
	public void theCameraTileTakesAPhotoAndKeepsNoTickWhenItsCellIsReused() throws Exception {
		// Enough pictures for the grid to scroll, so cell views get recycled between positions.
		for (int i = 0; i < 20; i++) {
			picture("DCIM/Camera", 20 + i);
		}
		// max is 21 so that the camera photo can be added after all 20 pictures are picked.
		SelectPicActivity p = open(picker(1, 21), 21);
		for (int i = 1; i <= 20; i++) {
			grid(p).performItemClick(null, i, i);
		}
		GridView gv = grid(p);
		// a finger scrolls the grid down to the end and back: cells that leave the screen are reused
		while (gv.canScrollList(1)) {
			gv.scrollListBy(50);
		}
		while (gv.canScrollList(-1)) {
			gv.scrollListBy(-50);
		}
		View tile = gv.getChildAt(0);
		// After the scroll, the tile's cell may be a reused view that had shown a picked picture;
		// it must still show no tick and no filter.
		assertNull(((ImageView) tile.findViewById(R.id.iv_select)).getDrawable());
		assertNull(((ImageView) tile.findViewById(R.id.iv_image)).getColorFilter());
		// Tapping the tile's tick area picks nothing, so the count stays at 20.
		tile.findViewById(R.id.iv_select).performClick();
		assertEquals("完成(20/21)", text(p, R.id.tv_right));

		// External storage is marked mounted before the tap that should start the camera.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		grid(p).performItemClick(tile, 0, 0);
		Intent camera = shadowOf(p).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The path the picker chose for the photo, which it later returns.
		String photo = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		// The returned data is null: the picker must find the photo by the path it gave, not
		// through the result intent.
		shadowOf(p).receiveResult(camera, Activity.RESULT_OK, null);
		ArrayList<String> picked = shadowOf(p).getResultIntent().getStringArrayListExtra("list");
		// The photo is added after the 20 picks, which reaches max 21, and the picker finishes at
		// once with the result.
		assertEquals(21, picked.size());
		assertEquals(photo, picked.get(20));
		assertTrue(p.isFinishing());
	}
}
