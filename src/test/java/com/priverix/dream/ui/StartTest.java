package com.priverix.dream.ui;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.priverix.dream.AppTestBase;
import com.priverix.dream.common.widget.FirstAdvMap;
import com.priverix.dream.common.widget.FocusMap;
import com.solvidor.dream.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

	@Test
	public void launcherShowsStartAdThenHomePageBlocks() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(AdvertiseActivity.class.getName(), launch.getComponent().getClassName());
		AdvertiseActivity splash = Robolectric.buildActivity(AdvertiseActivity.class, launch).setup().get();
		final FirstAdvMap ad = (FirstAdvMap) splash.findViewById(R.id.advmap);
		waitFor(() -> ad.getCount() == 1);
		assertTrue(server.log.contains("api/mallad"));

		advance(Duration.ofSeconds(5));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		final LinearLayout blocks = (LinearLayout) main.findViewById(R.id.linear_home_page);
		waitFor(() -> blocks.getChildCount() == 2);
		assertTrue(blocks.getChildAt(0) instanceof FocusMap);
		assertEquals(3, ((RelativeLayout) blocks.getChildAt(1)).getChildCount());
		assertEquals(R.drawable.tab_1_1, shadowOf(((ImageView) main.findViewById(R.id.iv_home_page)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.tab_2_0, shadowOf(((ImageView) main.findViewById(R.id.iv_achieve_dream)).getDrawable()).getCreatedFromResId());
	}
}
