/*
 * Checks the feedback screen: blank input is stopped before any request, while real text is sent
 * to api/suggestion, stored with the signed-in uid 10002, and closes the screen.
 */
package com.priverix.dream.ui.myaccount.setting;

import android.widget.EditText;

import com.priverix.dream.AppTestBase;
import com.solvidor.dream.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class FeedbackActivityTest extends AppTestBase {

	@Test
	public void emptyFeedbackIsRefusedThenTheTextIsSentAndTheScreenCloses() throws Exception {
		signIn("13800000002");
		final FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		assertEquals("意见反馈", ((android.widget.TextView) a.findViewById(R.id.tv_title)).getText().toString());
		EditText text = (EditText) a.findViewById(R.id.et_feedback);
		// Spaces alone count as empty, so the text is trimmed before the emptiness check.
		text.setText("   ");
		withText(a.getWindow().getDecorView(), "提交").performClick();
		assertEquals("提交的内容不能为空哦~~", ShadowToast.getTextOfLatestToast());
		assertFalse(server.log.contains("api/suggestion"));

		// The plus signs, ampersand and percent sign would be altered by a form body that was not
		// encoded, and the stored content must match exactly.
		text.setText("会C++和Java&Kotlin，进度100%");
		withText(a.getWindow().getDecorView(), "提交").performClick();
		waitFor(a::isFinishing);
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		JSONObject sent = server.db.getJSONArray("suggestions").getJSONObject(0);
		assertEquals("会C++和Java&Kotlin，进度100%", sent.getString("content"));
		assertEquals("10002", sent.getString("uid"));
	}
}
