/*
 * act counts only log entries added after its step runs and then settles, so every helper built on
 * it, detail included, returns with the answers bound. pull and drag feed raw touch events, so
 * pull-to-refresh views react as to a finger.
 */
package com.priverix.dream.ui.achievedream;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.priverix.dream.AppTestBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the funding screens' tests share: a step that asks the server, a finger's pull, the detail page, the dialog on top. */
public abstract class DreamTestBase extends AppTestBase {

	/**
	 * Unlike Runnable, a Step may throw checked exceptions.
	 */
	public interface Step {
		void run() throws Exception;
	}

	/** Takes the step, then waits until the server has been asked these and the answers are in. */
	public void act(Step step, String... asked) throws Exception {
		// Only entries logged after this size count, so an earlier request to the same path cannot
		// satisfy the wait.
		int n = server.log.size();
		step.run();
		waitFor(() -> {
			// The log is locked and the new part copied, since the server may append meanwhile;
			// containsAll ignores order and repeats, and an empty list is met at once.
			synchronized (server.log) {
				return new ArrayList<String>(server.log.subList(n, server.log.size())).containsAll(Arrays.asList(asked));
			}
		});
		settle();
	}

	/** Drags a finger down from the top (up from the bottom) of the view. */
	public static void drag(View v, boolean up) {
		long t = SystemClock.uptimeMillis();
		// For an 800 px high view pulled down, the finger starts at y 80 and moves 560 px to 640;
		// pulled up, it goes from 720 to 160.
		float x = v.getWidth() / 2f, y = v.getHeight() * (up ? 0.9f : 0.1f), d = v.getHeight() * (up ? -0.7f : 0.7f);
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + d * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + d, 0));
	}

	/** Scrolls to the top (the end) of the list and pulls down (up) there, until it refreshes. */
	public static void pull(PullToRefreshBase<?> v, boolean up) {
		// A drag may only scroll the list toward its top or end, so drags repeat, with 20 ms of
		// main-looper time between, up to 40 times until refreshing starts, or the assertion
		// fails.
		for (int i = 0; i < 40 && !v.isRefreshing(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			drag(v, up);
		}
		assertTrue(v.isRefreshing());
	}

	AchieveDreamDetailActivity detail(String aid) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AchieveDreamDetailActivity.class).putExtra("aid", aid);
		// A one-slot array lets the lambda hand the built activity out; detail returns once the
		// project, its investors and Appversion have been asked.
		AchieveDreamDetailActivity[] a = new AchieveDreamDetailActivity[1];
		act(() -> a[0] = Robolectric.buildActivity(AchieveDreamDetailActivity.class, i).setup().get(),
				"api/productDetail", "api/investList", "Appversion");
		return a[0];
	}

	/** The text of this view in an activity, a dialog or a row. */
	protected static String text(Object in, int id) {
		// Anything neither an activity nor a dialog must be a View, and the found view must be a
		// TextView, or a cast fails.
		View v = in instanceof Activity ? ((Activity) in).findViewById(id)
				: in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/** Turns the device; the screens that play video take the change themselves. */
	static void rotate(Activity a, String qualifiers) {
		RuntimeEnvironment.setQualifiers(qualifiers);
		a.onConfigurationChanged(a.getResources().getConfiguration());
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The showing dialog that holds this view. */
	static Dialog dialogWith(int id) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Searching from the last shown dialog back returns the newest one still showing; null if
		// none holds the view.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
				return shown.get(i);
			}
		}
		return null;
	}
}
