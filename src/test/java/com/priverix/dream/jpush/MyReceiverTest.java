/*
 * Feeds push broadcasts to MyReceiver directly. A registration broadcast must be logged, and an
 * opened notification with a JSON extra {type, info} must start the right screen. open sets the
 * running task list so the receiver sees which activity is on top. It then reads the started
 * intents in pairs: the target, and under it either that top activity or MainActivity when no task
 * runs. Type 11 routes by key; a key naming the screen already on top starts nothing, and tab keys
 * either switch the shown MainActivity or store pageIndex.
 */
package com.priverix.dream.jpush;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.priverix.dream.AppTestBase;
import com.priverix.dream.SessionManager;
import com.priverix.dream.ui.MainActivity;
import com.priverix.dream.ui.WebActivity;
import com.priverix.dream.ui.achievedream.AchieveDreamDetailActivity;
import com.priverix.dream.ui.myaccount.achievedreammoney.AchieveDreamMoneyActivity;
import com.priverix.dream.ui.myaccount.fansandattention.FansAndAttentionActivity;
import com.priverix.dream.ui.myaccount.profit.ProfitActivity;
import com.priverix.dream.ui.myaccount.profit.TotalProfitActivity;
import com.priverix.dream.ui.myaccount.showtalent.ShowTalentActivity;
import com.solvidor.dream.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

import cn.jpush.android.api.JPushInterface;

import static com.priverix.dream.ui.SplashTest.assertOpens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyReceiverTest extends AppTestBase {

	private final Application app = RuntimeEnvironment.getApplication();

	/** The user opens a notification with extras {type, info} while the activity top is on top (null: the app is closed). */
	private Intent open(Class<?> top, int type, String info) throws Exception {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// With top null the task list is empty, which stands for a closed app.
		task.topActivity = top == null ? null : new ComponentName(app, top);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(top == null ? Collections.emptyList() : Collections.singletonList(task));
		new MyReceiver().onReceive(app, new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.putExtra(JPushInterface.EXTRA_EXTRA, new JSONObject().put("type", type).put("info", info).toString()));
		// A null target means nothing was started, so no second intent is popped.
		Intent target = shadowOf(app).getNextStartedActivity(); // the latest first
		if (target != null) {
			// When the app is closed, MainActivity must be started under the target.
			assertOpens(top == null ? MainActivity.class : top, shadowOf(app).getNextStartedActivity()); // under it
		}
		return target;
	}

	@Test
	public void registrationIdIsLoggedAndOpenedNotificationsRouteByTypeAndKey() throws Exception {
		new MyReceiver().onReceive(app, new Intent(JPushInterface.ACTION_REGISTRATION_ID)
				.putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "reg-42"));
		// The first log of tag JPush must end with the registration id.
		assertTrue(ShadowLog.getLogsForTag("JPush").get(0).msg.endsWith("reg-42"));

		// Signed in first, so the keys that need a user can resolve to user 10001.
		signIn("13800000001");
		Intent i = open(MainActivity.class, 1, server.base + "mobile/act.php");
		assertOpens(WebActivity.class, i);
		assertEquals(server.base + "mobile/act.php", i.getStringExtra("http_url"));
		assertOpens(AchieveDreamDetailActivity.class, i = open(WebActivity.class, 6, "2"));
		assertEquals("2", i.getStringExtra("aid"));

		assertOpens(ShowTalentActivity.class, open(MainActivity.class, 11, "mytalent"));
		assertOpens(ShowTalentActivity.class, open(null, 11, "mytalent"));
		// Nothing is started when the key's screen is already on top.
		assertNull("already on top", open(ShowTalentActivity.class, 11, "mytalent"));
		assertOpens(AchieveDreamMoneyActivity.class, open(MainActivity.class, 11, "mydreammoney"));
		assertOpens(TotalProfitActivity.class, open(MainActivity.class, 11, "totalassets"));
		assertOpens(ProfitActivity.class, i = open(MainActivity.class, 11, "totalincome"));
		assertTrue(i.getBooleanExtra("isTotal", false));
		assertFalse(open(MainActivity.class, 11, "yestodayincome").getBooleanExtra("isTotal", true));
		assertOpens(FansAndAttentionActivity.class, i = open(MainActivity.class, 11, "fenslist"));
		assertEquals(1, i.getIntExtra("flag", 0));
		// The id of the user signed in with 13800000001; WebPageTest sees the same id as the uid
		// header.
		assertEquals("10001", i.getStringExtra("p_uid"));

		// a key the app does not know, a detail page without its aid, and type 7 open nothing
		assertNull(open(MainActivity.class, 11, "nosuchpage"));
		// productdetail needs an aid, and here the info is only the key, so nothing opens.
		assertNull(open(MainActivity.class, 11, "productdetail"));
		assertNull(open(MainActivity.class, 7, "x"));
	}

	@Test
	public void tabKeysSwitchTheShownMainScreenOrOpenItOnThatTab() throws Exception {
		// The children of frame_dynamic_view are in the same order as tabs, so index t is the view
		// of tabs[t].
		ViewGroup tabViews = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.frame_dynamic_view);
		String[] tabs = {"homepage", "helpdream", "dreamcommunity", "myaccount"};
		for (int t = 3; t >= 0; t--) {
			// With MainActivity on top, nothing is started; the shown screen switches to the tab
			// itself.
			assertNull(open(MainActivity.class, 11, tabs[t]));
			assertEquals(View.VISIBLE, tabViews.getChildAt(t).getVisibility());
			// 9 is not the index of any tab, so the later assertion proves the receiver wrote the
			// index.
			SessionManager.get(app).writeStringKV("pageIndex", "9");
			assertOpens(MainActivity.class, open(WebActivity.class, 11, tabs[t]));
			assertEquals("" + t, SessionManager.get(app).readStringKV("pageIndex", ""));
			SessionManager.get(app).writeStringKV("pageIndex", "9");
			// With the app closed, MainActivity is opened and the tab is passed through pageIndex,
			// as with WebActivity on top.
			assertOpens(MainActivity.class, open(null, 11, tabs[t]));
			assertEquals("" + t, SessionManager.get(app).readStringKV("pageIndex", ""));
		}
	}
}
