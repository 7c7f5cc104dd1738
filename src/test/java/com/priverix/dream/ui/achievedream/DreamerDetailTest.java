/*
 * Tests the dreamer profile reached from a project page: dreamer() taps the dreamer row on a
 * detail screen, builds the started activity from that Intent and returns its controller once
 * personDetail is answered. Tests then check bound fields, drive follow and unfollow, replay the
 * lifecycle to reload, or change the server data before opening the page.
 */
package com.priverix.dream.ui.achievedream;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.priverix.dream.ui.community.CommunityDetailActivity;
import com.priverix.dream.ui.myaccount.fansandattention.FansAndAttentionActivity;
import com.solvidor.dream.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class DreamerDetailTest extends DreamTestBase {

	/** Taps the dreamer row of the project's page. */
	ActivityController<DreamerDetailActivity> dreamer(AchieveDreamDetailActivity a) throws Exception {
		a.findViewById(R.id.linear_dreamer_detail).performClick();
		ActivityController<DreamerDetailActivity> c = Robolectric.buildActivity(DreamerDetailActivity.class,
				shadowOf(a).getNextStartedActivity());
		act(c::setup, "api/personDetail");
		return c;
	}

	@Test
	public void dreamerPageShowsInfoProjectsAndFollows() throws Exception {
		signIn("13800000001");
		// Project 2 belongs to uid 10002, who starts with 2 fans, the signed-in account among
		// them.
		ActivityController<DreamerDetailActivity> c = dreamer(detail("2"));
		DreamerDetailActivity d = c.get();
		assertEquals("梦客昵称：追梦人小李", text(d, R.id.tv_nicheng));
		assertEquals("26岁", text(d, R.id.tv_age));
		assertEquals("10000.00元", text(d, R.id.tv_jine));
		assertEquals("关注：0", text(d, R.id.tv_attention));
		assertEquals("粉丝：2", text(d, R.id.tv_fans));
		assertEquals("想带着吉他走遍中国。", text(d, R.id.tv_jianjie));
		assertEquals(3, ((LinearLayout) d.findViewById(R.id.ll_img)).getChildCount());
		assertEquals(View.VISIBLE, d.findViewById(R.id.fl_video).getVisibility());
		ListView projects = (ListView) d.findViewById(R.id.lv_project);
		assertEquals(4, projects.getCount());
		View row = projects.getAdapter().getView(0, null, projects);
		assertEquals("圆梦金额：10000.00元", text(row, R.id.tv_money));
		assertEquals(3, ((ListView) row.findViewById(R.id.lv_investor)).getCount());
		assertEquals(View.GONE, projects.getAdapter().getView(1, null, projects).findViewById(R.id.linear_project).getVisibility());
		row.findViewById(R.id.ll_chakan).performClick();
		assertEquals("2", shadowOf(d).getNextStartedActivity().getStringExtra("aid"));

		// Unfollow then follow swap the two buttons and move the fan count from 2 to 1 and back,
		// each after api/talent is answered.
		act(() -> d.findViewById(R.id.btn_unattention).performClick(), "api/talent");
		assertEquals("取消关注成功", toast());
		assertEquals(View.VISIBLE, d.findViewById(R.id.btn_attention).getVisibility());
		assertEquals("粉丝：1", text(d, R.id.tv_fans));
		act(() -> d.findViewById(R.id.btn_attention).performClick(), "api/talent");
		assertEquals("关注成功", toast());
		assertEquals(View.VISIBLE, d.findViewById(R.id.btn_unattention).getVisibility());
		assertEquals("粉丝：2", text(d, R.id.tv_fans));

		// Fans and follows open the same screen, told apart by flag 1 and 2, both for p_uid 10002.
		d.findViewById(R.id.tv_fans).performClick();
		Intent i = shadowOf(d).getNextStartedActivity();
		assertEquals(FansAndAttentionActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(1, i.getIntExtra("flag", 0));
		assertEquals("10002", i.getStringExtra("p_uid"));
		d.findViewById(R.id.tv_attention).performClick();
		i = shadowOf(d).getNextStartedActivity();
		assertEquals(2, i.getIntExtra("flag", 0));
		assertEquals("10002", i.getStringExtra("p_uid"));
		d.findViewById(R.id.ll_img).performClick();
		// The image strip starts the community page for a result, so it is read from the
		// for-result queue.
		assertEquals(CommunityDetailActivity.class.getName(), shadowOf(d).getNextStartedActivityForResult().intent.getComponent().getClassName());

		// Clearing uid 10003's follows on the server, then stopping and restarting the screen,
		// makes it ask personDetail again and show one fan fewer.
		server.user("10003").put("follows", new JSONArray());
		act(() -> c.pause().stop().restart().start().resume(), "api/personDetail");
		assertEquals("粉丝：1", text(d, R.id.tv_fans));
	}

	@Test
	public void videoPlaysRotatesAndCloses() throws Exception {
		DreamerDetailActivity d = dreamer(detail("2")).get();
		View player = d.findViewById(R.id.video_player_item_1);
		d.findViewById(R.id.play_btn).performClick();
		assertEquals(View.VISIBLE, player.getVisibility());
		rotate(d, "+land");
		// In landscape part_5 is hidden; back in portrait the player's height returns to 230 dp in
		// pixels, rounded.
		assertEquals(View.GONE, d.findViewById(R.id.part_5).getVisibility());
		rotate(d, "+port");
		assertEquals(View.VISIBLE, d.findViewById(R.id.part_5).getVisibility());
		assertEquals(Math.round(230 * d.getResources().getDisplayMetrics().density), player.getLayoutParams().height);
		player.findViewById(R.id.iv_close).performClick();
		assertEquals(View.GONE, player.getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.play_btn).getVisibility());
	}

	@Test
	public void dreamerWithoutProjectsOrVideo() throws Exception {
		AchieveDreamDetailActivity a = detail("1");
		// Project 1 is already shown before uid 10001's projects are removed, so the dreamer page
		// loads with none: no project rows, no video and no toast.
		JSONArray projects = server.db.getJSONArray("projects");
		for (int i = projects.length() - 1; i >= 0; i--) {
			if (projects.getJSONObject(i).getString("customer_id").equals("10001")) {
				projects.remove(i);
			}
		}
		DreamerDetailActivity d = dreamer(a).get();
		assertEquals("粉丝：1", text(d, R.id.tv_fans));
		assertNull(toast());
		assertEquals(0, ((ListView) d.findViewById(R.id.lv_project)).getCount());
		assertEquals(View.GONE, d.findViewById(R.id.fl_video).getVisibility());
	}
}
