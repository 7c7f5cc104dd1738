/*
 * Stand-in for the phone: the start. It is not a test and asserts nothing. It starts the API server
 * stand-in, launches the manifest's launcher activity through the real App under Robolectric, lets the
 * splash run on to the main screen, and writes a PNG of each screen it reached to target/screens/.
 * Run it with: mvn -B -Pstart test
 */
package com.priverix.dream.device;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.priverix.dream.server.DreamServer;
import com.priverix.dream.ui.AdvertiseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneStart {

	@Test
	public void start() throws Exception {
		DreamServer server = DreamServer.start();
		try {
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			Activity splash = Robolectric.buildActivity(AdvertiseActivity.class, launch).setup().get();
			run(Duration.ofMillis(800));
			shot(splash, "1-splash");
			// the fade-in, then the splash's own timer
			run(Duration.ofSeconds(5));
			Intent next = shadowOf(splash).getNextStartedActivity();
			if (next == null) {
				System.out.println("[start] the splash opened no screen");
				return;
			}
			// On a device the system would open the screen the splash asked for; here it is built
			// from the recorded intent, and only when the splash asked for one.
			Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
			run(Duration.ofSeconds(2));
			shot(main, "2-" + main.getClass().getSimpleName());
		} finally {
			server.stop();
		}
	}

	/** Lets the phone run for a while: answers from the network and the main looper's clock. */
	private static void run(Duration d) throws InterruptedException {
		for (long t = 0; t < d.toMillis(); t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// A device's clock and network advance together; here each 100 ms of looper time gets
			// only 30 ms of real time for server answers to arrive.
			Thread.sleep(30);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void shot(Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File dir = new File("target/screens");
		dir.mkdirs();
		File f = new File(dir, name + ".png");
		FileOutputStream out = new FileOutputStream(f);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("[start] wrote " + f);
	}
}
