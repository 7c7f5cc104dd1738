/*
 * Gives money-screen tests three helpers that work as one flow: open() shows a screen and waits
 * for its server answers, confirm() checks the message of the latest choice dialog and accepts it,
 * and started() takes the next started screen and checks its class. Each started() call takes one
 * intent off Robolectric's queue, so calls must follow the order in which screens were started.
 */
package com.priverix.dream.ui.myaccount;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.priverix.dream.ui.achievedream.DreamTestBase;
import com.solvidor.dream.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the money screens' tests share: a screen opened once it has its answers, a confirmed choice, the next screen. */
public abstract class MoneyTestBase extends DreamTestBase {

	/** Shows the screen (intent may be null) and waits until it has asked the server these and has the answers. */
	protected <T extends Activity> T open(final Class<T> c, final Intent i, String... asked) throws Exception {
		// A lambda cannot assign a local variable, so the built screen is passed out through this
		// list.
		final List<T> a = new ArrayList<T>();
		act(() -> a.add(Robolectric.buildActivity(c, i).setup().get()), asked);
		return a.get(0);
	}

	/** Taps the confirm button of the choice dialog on top, which must show this message. */
	protected static void confirm(String message) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(message, text(d, R.id.tv_choose_message));
		d.findViewById(R.id.btn_choose_ok).performClick();
	}

	/** The screen this one started last, which must be of this class. */
	protected static Intent started(Activity a, Class<?> c) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}
}
