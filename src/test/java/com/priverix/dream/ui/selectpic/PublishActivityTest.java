/*
 * Checks PublishActivity's picture grid under Robolectric. Tapping the first cell's picture starts
 * SelectPicActivity for a result with max 9, and the picker's result is handed back. The
 * activity's imglist then holds the picked paths in picking order, followed by a null entry, and
 * each entry has its own grid cell; a cell's close icon removes its path from both.
 */
package com.priverix.dream.ui.selectpic;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.priverix.dream.AppTestBase;
import com.solvidor.dream.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static com.priverix.dream.ui.selectpic.SelectPicActivityTest.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PublishActivityTest extends AppTestBase {

	@Test
	public void picturesArePickedThroughThePickerAndCanBeRemoved() throws Exception {
		// b is inserted second, so it gets the later DATE_MODIFIED and the picker lists it first.
		String a = picture("DCIM/Camera", 30), b = picture("DCIM/Camera", 31);
		PublishActivity p = Robolectric.buildActivity(PublishActivity.class).setup().get();
		assertEquals("Banner", SelectPicActivityTest.text(p, R.id.tv_title));
		GridView grid = (GridView) p.findViewById(R.id.gridview);
		shadowOf(grid).populateItems();
		grid.getChildAt(0).findViewById(R.id.iv_picurl).performClick();
		Intent started = shadowOf(p).getNextStartedActivityForResult().intent;
		assertEquals(9, started.getIntExtra("max", 0));

		// Two cells, just the two pictures: there is no leading camera tile like the one the
		// type-1 picker shows.
		SelectPicActivity picker = SelectPicActivityTest.open(started, 2);
		SelectPicActivityTest.grid(picker).performItemClick(null, 0, 0);
		SelectPicActivityTest.grid(picker).performItemClick(null, 1, 1);
		picker.findViewById(R.id.tv_right).performClick();
		// Robolectric does not pass results between activities by itself, so the picker's result
		// intent is delivered here by hand.
		shadowOf(p).receiveResult(started, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertEquals(Arrays.asList(b, a, null), p.imglist);
		// The grid's children are only rebuilt when populateItems is called again after imglist
		// changes.
		shadowOf(grid).populateItems();
		assertEquals(3, grid.getChildCount());
		grid.getChildAt(0).findViewById(R.id.iv_close).performClick();
		assertEquals(Arrays.asList(a, null), p.imglist);
		shadowOf(grid).populateItems();
		assertEquals(2, grid.getChildCount());
		assertNull(grid.getItemAtPosition(1));
	}
}
