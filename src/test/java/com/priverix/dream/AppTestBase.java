/*
 * Gives every Robolectric test of the app a common base. Before each test it starts a DreamServer,
 * clears the static singletons and time fields the app keeps between uses, and creates a Session
 * for the test application; after each test it stops the server. Subclasses then sign in through
 * the app's own login request and drive the main looper with waitFor, settle, frame and advance.
 * HTTP answers are handled on the main looper, so they arrive only while it is idled. settle also
 * reads the app's HTTP executor to learn that no request is still in flight.
 */
package com.priverix.dream;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priverix.dream.common.Utils;
import com.priverix.dream.server.DreamServer;
import com.priverix.dream.ui.DreamPresenter;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Every test gets a fresh API server stand-in on the port of dream.url, stopped after it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected DreamServer server;

	@Before
	public void startServer() throws Exception {
		server = DreamServer.start();
		// each test is a fresh process: the app's singletons must not outlive the test that made them
		reset(Session.class, "mInstance", null);
		reset(SessionManager.class, "mInstance", null);
		// The values must match the field types as boxed Longs, because Field.set unboxes them.
		// Resetting them keeps a time recorded by an earlier test from changing what this one
		// sees.
		reset(Utils.class, "lastClickTime", -1L);
		reset(com.priverix.dream.common.util.DialogUtil.class, "mLastBackTime", 0L);
		// Called only after mInstance is cleared, so the session the tests use is created anew for
		// this test's application.
		Session.get(RuntimeEnvironment.getApplication());
	}

	/**
	 * Writes a static field by reflection. A field that does not exist throws
	 * NoSuchFieldException, which fails the test's setup.
	 */
	private static void reset(Class<?> c, String field, Object value) throws Exception {
		java.lang.reflect.Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Signs in as the seed user with this phone (password 123456) through the app's own login request. */
	protected void signIn(String phone) throws Exception {
		// A one-element array so the lambda can write to it; -1 means no answer yet, and any code
		// of 0 or more ends the wait.
		final int[] status = {-1};
		DreamPresenter.login(RuntimeEnvironment.getApplication(), "type=0&username=" + phone + "&password="
				+ Utils.getMD5("123456") + "&HTTP_IMEI=", (code, info) -> status[0] = code);
		waitFor(() -> status[0] >= 0);
		// A successful login reports code 1 here.
		assertEquals(1, status[0]);
	}

	/** The clickable view under root that shows this text (a button without an id, say), or null. */
	protected static View withText(View root, String text) {
		// Searches depth first and returns the first match in child order. Only clickable
		// TextViews match, and Buttons are TextViews. contentEquals compares the text as a
		// CharSequence.
		if (root instanceof TextView && root.isClickable() && text.contentEquals(((TextView) root).getText())) {
			return root;
		}
		// The loop condition also does the instanceof test, so a leaf view skips the loop and
		// falls through to null.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View v = withText(((ViewGroup) root).getChildAt(i), text);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	/** Runs the main looper (where the HTTP answers arrive) until the condition holds, for at most 10 s. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is 10000 ms of wall-clock time, not looper time.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Runs everything posted to the main looper, including answers handed over from the
			// HTTP threads.
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			// Gives background threads time to make progress between idles.
			Thread.sleep(10);
		}
		fail("timed out waiting for an HTTP answer");
	}

	/** Runs the main looper until the server has seen no new request for a moment and every answer is in. */
	protected void settle() throws Exception {
		java.lang.reflect.Field f = com.priverix.dream.common.QHttpClient.class.getDeclaredField("sExecutor");
		f.setAccessible(true);
		// The cast assumes sExecutor is a ThreadPoolExecutor; its active count and queue show
		// whether requests are still running.
		java.util.concurrent.ThreadPoolExecutor http = (java.util.concurrent.ThreadPoolExecutor) f.get(null);
		// Starting at -1 makes the first pass count as a change, which starts the quiet timer.
		int seen = -1;
		long quietSince = System.currentTimeMillis();
		long end = quietSince + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			int now = server.log.size();
			if (now != seen) {
				seen = now;
				quietSince = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - quietSince > 300 && http.getActiveCount() == 0 && http.getQueue().isEmpty()) {
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
			Thread.sleep(10);
		}
	}

	/** Lets a frame pass: a list lays out its new rows on the next frame. Always true, to chain in waitFor. */
	protected static boolean frame() {
		// Moves the looper clock 20 ms, which is enough for one frame.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		return true;
	}

	/** Moves the main looper's clock on (timers, delayed posts), answering requests on the way. */
	protected void advance(Duration d) throws Exception {
		// Moves in 100 ms steps and rounds up. For example, 150 ms runs two steps, 200 ms in all,
		// and 1500 ms runs fifteen. The 20 ms real sleep lets HTTP threads answer between steps,
		// and settle then waits for the rest.
		for (long t = 0; t < d.toMillis(); t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		settle();
	}
}
