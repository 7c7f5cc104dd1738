/*
 * Opens IntroduceTeacherActivity with no extras and no server step, checks the title text it
 * binds, and checks that tapping iv_back finishes the activity.
 */
package com.priverix.dream.ui.achievedream;

import android.widget.TextView;

import com.priverix.dream.AppTestBase;
import com.solvidor.dream.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class IntroduceTeacherActivityTest extends AppTestBase {

	@Test
	public void thePageShowsItsTitleAndBackClosesIt() throws Exception {
		IntroduceTeacherActivity a = Robolectric.buildActivity(IntroduceTeacherActivity.class).setup().get();
		assertEquals("导师介绍", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		a.findViewById(R.id.iv_back).performClick();
		assertTrue(a.isFinishing());
	}
}
