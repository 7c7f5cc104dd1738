/*
 * Walks the report screen end to end. The reason list mirrors the accuse entries in server.db, and
 * submitting needs a chosen reason. A confirm dialog follows, then the report lands in accusations
 * and the screen finishes.
 */
package com.priverix.dream.ui.community.accuse;

import android.content.Intent;
import android.widget.ListView;

import com.priverix.dream.AppTestBase;
import com.solvidor.dream.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccuseActivityTest extends AppTestBase {

	@Test
	public void aReportNeedsAReasonThenThanksAndCloses() throws Exception {
		AccuseActivity a = Robolectric.buildActivity(AccuseActivity.class,
				new Intent().putExtra("talent_id", "3")).setup().get();
		settle();
		ListView lv = (ListView) a.findViewById(R.id.lv);
		assertEquals(server.db.getJSONArray("accuse").length(), lv.getCount());
		a.findViewById(R.id.tv_right).performClick();
		assertEquals("请选择举报原因", ShadowToast.getTextOfLatestToast());
		shadowOf(lv).performItemClick(1);
		// A second click on the same reason clears it, so the submit below shows the no-reason
		// toast again and the toast count reaches 2.
		shadowOf(lv).performItemClick(1);
		a.findViewById(R.id.tv_right).performClick();
		assertEquals(2, ShadowToast.shownToastCount());

		shadowOf(lv).performItemClick(1);
		a.findViewById(R.id.tv_right).performClick();
		settle();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		assertEquals("举报成功，我们会尽快核实处理", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		JSONObject report = server.db.getJSONArray("accusations").getJSONObject(0);
		// The reason at position 1 is stored as type_id 2, together with the post's talent_id 3.
		assertEquals("2 3", report.getString("type_id") + " " + report.getString("talent_id"));
	}
}
