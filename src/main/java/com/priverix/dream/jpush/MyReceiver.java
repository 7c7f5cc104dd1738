/*
 * Handles push broadcasts from the JPush SDK: a new registration ID is logged, an opened
 * notification becomes navigation inside the app, and the other listed actions do nothing. For an
 * opened notification it takes the simple class name of the top activity of the frontmost task and
 * parses "type" and "info" from the notification's JSON extras. It then builds a pair of intents
 * launched together with startActivities: intents[0] is the page underneath and intents[1] the
 * target. The type picks a web page, a detail page or a screen named by a key of the map, and a
 * target already on top is skipped or reused.
 */
package com.priverix.dream.jpush;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.priverix.dream.Session;
import com.priverix.dream.SessionManager;
import com.priverix.dream.ui.MainActivity;
import com.priverix.dream.ui.WebActivity;
import com.priverix.dream.ui.achievedream.AchieveDreamDetailActivity;
import com.priverix.dream.ui.myaccount.achievedreammoney.AchieveDreamMoneyActivity;
import com.priverix.dream.ui.myaccount.fansandattention.FansAndAttentionActivity;
import com.priverix.dream.ui.myaccount.profit.ProfitActivity;
import com.priverix.dream.ui.myaccount.profit.TotalProfitActivity;
import com.priverix.dream.ui.myaccount.showtalent.ShowTalentActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";

	/**
	 * Maps the info key of a type 11 notification to the activity it opens; it is rebuilt on every
	 * onReceive call.
	 */
	Map<String, Class<?>> map;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		map = new HashMap<String, Class<?>>();
		map.put("homepage", MainActivity.class);
		map.put("helpdream", MainActivity.class);
		map.put("dreamcommunity", MainActivity.class);
		map.put("myaccount", MainActivity.class);
		map.put("productdetail", AchieveDreamDetailActivity.class);
		map.put("mytalent", ShowTalentActivity.class);
		map.put("mydreammoney", AchieveDreamMoneyActivity.class);
		map.put("totalincome", ProfitActivity.class);
		map.put("yestodayincome", ProfitActivity.class);
		map.put("totalassets", TotalProfitActivity.class);
		map.put("fenslist", FansAndAttentionActivity.class);

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {

			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.e(TAG, "[MyReceiver] 接收Registration Id : " + regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			// 打开自定义的Activity
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// the list is empty when the app is closed: then no screen of the app is on top
			List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
			String currentActivity = tasks.isEmpty() ? "" : tasks.get(0).topActivity.getClassName();

			// Keeps the simple class name after the last dot, so
			// "com.priverix.dream.ui.MainActivity" gives "MainActivity". An empty name stays
			// empty, since lastIndexOf returns -1 and the substring starts at 0. The checks below
			// compare only this short name.
			String topActivity = currentActivity.substring(currentActivity.lastIndexOf(".") + 1,
						currentActivity.length());
			// 打开应用
			Intent[] intents = new Intent[2];
			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			if (extras != null) {
				// If the JSON cannot be parsed or lacks a key, type stays 0 or info stays empty,
				// and every case of the switch below then opens nothing.
				int type = 0;
				String info = new String();
				try {
					JSONObject jsonObject = new JSONObject(extras);
					type = jsonObject.getInt("type");
					info = jsonObject.getString("info");
				} catch (Exception e) {
					e.printStackTrace();
				}
				ActivityManager mAm = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

				List<ActivityManager.RunningTaskInfo> taskList = mAm.getRunningTasks(100);// 最多取100个任务
				// intents[0] is the page under the target, so Back leads there. It is MainActivity
				// unless a task of this app is found, in which case it is that task's top
				// activity.
				intents[0] = new Intent(context,MainActivity.class);
				// 本应用已在运行时，以其栈顶Activity作为第一个页面
				for (ActivityManager.RunningTaskInfo rti : taskList) {

					// The first task whose top activity belongs to this package sets intents[0]; a
					// class that cannot be loaded leaves MainActivity in place.
					if (rti.topActivity.getPackageName().equals(context.getPackageName())) {

						try {
							intents[0] = new Intent(context, Class.forName(rti.topActivity.getClassName()));

						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
						break;
					}

				}
				// NEW_TASK is needed to start activities from a receiver's context, which is not
				// an activity; SINGLE_TOP keeps a second copy of the base page from being made
				// when it is already on top.
				intents[0].addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				switch (type) {
				// Type 1 opens info as a URL in WebActivity, passed as "http_url". When
				// WebActivity is already on top, CLEAR_TOP is set so the activities above an
				// existing WebActivity in the task are removed.
				case 1:

					if (!info.equals("")) {

						if (!"WebActivity".equals(topActivity)) {
							intents[1] = new Intent(context, WebActivity.class);
							intents[1].putExtra("http_url", info);
							context.startActivities(intents);

						}else {
							intents[1] = new Intent(context, WebActivity.class);
							intents[1].putExtra("http_url", info);
							intents[1].setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							context.startActivities(intents);
						}
					}
					break;
				// Type 6 does the same for AchieveDreamDetailActivity, with info passed as "aid".
				case 6:

					if (!info.equals("")) {
						
						if (!"AchieveDreamDetailActivity".equals(topActivity)) {
							intents[1] = new Intent(context, AchieveDreamDetailActivity.class);
							intents[1].putExtra("aid", info);
							context.startActivities(intents);
						}else {
							intents[1] = new Intent(context, AchieveDreamDetailActivity.class);
							intents[1].putExtra("aid", info);
							intents[1].setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							context.startActivities(intents);
						}
					}
					break;
				// Type 7 opens nothing, whatever info holds.
				case 7:

					if (!info.equals("")) {
					}
					break;
				case 11:

					// Only the keys listed in the map above are handled; other info values open
					// nothing.
					if (!map.containsKey(info)) {
						break;
					}
					intents[1] = new Intent(context, map.get(info));
					// The four tab keys share MainActivity, with tab index 0 to 3 for homepage,
					// helpdream, dreamcommunity and myaccount. When MainActivity is on top, the
					// tab is switched directly through its static instance. Otherwise the index is
					// saved as "pageIndex" through SessionManager before the task is cleared and
					// MainActivity is started again. Each branch returns once it is handled.
					if ("homepage".equals(info)) {
						if ("MainActivity".equals(topActivity)) {
							MainActivity.mInstance.select(0);
						} else {
							// ---记录底部导航索引
							SessionManager.get(context).writeStringKV("pageIndex", "0");
							intents[1].setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							context.startActivities(intents);
						}
						return;
					} else if ("helpdream".equals(info)) {
						if ("MainActivity".equals(topActivity)) {
							MainActivity.mInstance.select(1);
						} else {
							// ---记录底部导航索引
							SessionManager.get(context).writeStringKV("pageIndex", "1");
							intents[1].setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							context.startActivities(intents);
						}
						return;
					} else if ("dreamcommunity".equals(info)) {
						if ("MainActivity".equals(topActivity)) {
							MainActivity.mInstance.select(2);
						} else {
							// ---记录底部导航索引
							SessionManager.get(context).writeStringKV("pageIndex", "2");
							intents[1].setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							context.startActivities(intents);
						}
						return;
					} else if ("myaccount".equals(info)) {
						if ("MainActivity".equals(topActivity)) {
							MainActivity.mInstance.select(3);
						} else {
							// ---记录底部导航索引
							SessionManager.get(context).writeStringKV("pageIndex", "3");
							intents[1].setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							context.startActivities(intents);
						}
						return;
					} else if ("mytalent".equals(info)) {
						// The remaining keys start their screen only when it is not already on
						// top; otherwise the notification does nothing.
						if (!"ShowTalentActivity".equals(topActivity)) {
							context.startActivities(intents);
						}
						return;
					} else if ("mydreammoney".equals(info)) {
						if (!"AchieveDreamMoneyActivity".equals(topActivity)) {
							context.startActivities(intents);
						}
						return;
					} else if ("totalincome".equals(info)) {
						if (!"ProfitActivity".equals(topActivity)) {
							intents[1].putExtra("isTotal", true);
							context.startActivities(intents);
						}
						return;
					} else if ("yestodayincome".equals(info)) {
						if (!"ProfitActivity".equals(topActivity)) {
							intents[1].putExtra("isTotal", false);
							context.startActivities(intents);
						}
						return;
					} else if ("totalassets".equals(info)) {
						if (!"TotalProfitActivity".equals(topActivity)) {
							context.startActivities(intents);
						}
						return;
					} else if ("fenslist".equals(info)) {
						if (!"FansAndAttentionActivity".equals(topActivity)) {
							// The fans list gets flag 1 and the uid from Session as "p_uid".
							intents[1].putExtra("flag", 1);
							intents[1].putExtra("p_uid", Session.get(context).getUid());
							context.startActivities(intents);
						}
						return;
					}
					break;
				}
			}
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {

		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {

		}
	}

}
