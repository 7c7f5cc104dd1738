/*
 * Tests the real-name form as the pay and bank-card screens open it, with the auth extra saying
 * not verified, which makes the form visible. submit() types a name and an ID number and taps
 * submit; the first checks run on the device, and only a valid entry goes to the server.
 */
package com.priverix.dream.ui.myaccount;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.priverix.dream.AppTestBase;
import com.priverix.dream.Session;
import com.solvidor.dream.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class RealNameAuthActivityTest extends AppTestBase {

	/** Opened as the pay and bank-card screens open it, after their own check said not verified. */
	private RealNameAuthActivity form(String phone) throws Exception {
		signIn(phone);
		RealNameAuthActivity r = Robolectric.buildActivity(RealNameAuthActivity.class,
				new Intent().putExtra("auth", "未认证")).setup().get();
		assertEquals(View.VISIBLE, r.findViewById(R.id.ll_form).getVisibility());
		return r;
	}

	private static void submit(RealNameAuthActivity r, String name, String id) {
		((EditText) r.findViewById(R.id.et_real_name)).setText(name);
		((EditText) r.findViewById(R.id.et_id_card)).setText(id);
		r.findViewById(R.id.btn_submit).performClick();
	}

	@Test
	public void inputChecksThenAHostedMemberSetsTheNameDirectly() throws Exception {
		server.user("10001").put("is_sina", 1);
		final RealNameAuthActivity r = form("13800000001");
		// A name of only a space counts as empty.
		submit(r, " ", "110101199003071234");
		assertEquals("请输入您的真实姓名", ShadowToast.getTextOfLatestToast());
		// A 17-character ID number is not an accepted length.
		submit(r, "张明", "11010119900307123");
		assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
		assertFalse(server.log.contains("api/set_real_name"));

		// A 15-digit ID number passes, and the name's &, + and % reach the server as typed.
		submit(r, "张明&+%", "110101900307123");
		waitFor(r::isFinishing);
		// Success finishes the screen with result code 200.
		assertEquals(200, org.robolectric.Shadows.shadowOf(r).getResultCode());
		// The log holds exactly these two requests, so nothing else is asked before the name is
		// set.
		assertEquals("[api/login, api/set_real_name]", server.log.toString());
		assertEquals(1, Session.get(r).getIs_verify());
		assertEquals("张明&+%", server.user("10001").getString("real_name"));
	}

	@Test
	public void aRefusalIsShownAndTheFormStays() throws Exception {
		final RealNameAuthActivity r = form("13800000002");
		// For this user the server refuses with an already-verified message, and the form stays
		// open.
		submit(r, "李梦", "110101199003071234");
		waitFor(() -> "已实名认证".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(r.isFinishing());
		assertEquals(1, Session.get(r).getIs_sina());
	}
}
