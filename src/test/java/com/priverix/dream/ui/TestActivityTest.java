/*
 * TestActivity shows three choose dialogs in turn. Pressing OK on the latest one must bring up the
 * next, which is checked by its message, and three dialogs in all must have been shown.
 */
package com.priverix.dream.ui;

import android.app.Dialog;
import android.widget.TextView;

import com.priverix.dream.AppTestBase;
import com.solvidor.dream.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

public class TestActivityTest extends AppTestBase {

	@Test
	public void threeChooseDialogsFollowEachOther() {
		Robolectric.buildActivity(TestActivity.class).setup();
		String[] asks = {"您还没有设置支付密码，是否前往设置", "您还没有设置银行卡，是否前往设置", "您还没有设置授权代扣，是否前往设置"};
		for (String ask : asks) {
			Dialog d = ShadowDialog.getLatestDialog();
			assertEquals(ask, ((TextView) d.findViewById(R.id.tv_choose_message)).getText().toString());
			d.findViewById(R.id.btn_choose_ok).performClick();
		}
		assertEquals(3, ShadowDialog.getShownDialogs().size());
	}
}
