/*
 * Builds the community tab as a custom layout with a title bar, a message icon, a publish button,
 * three text tabs and a ViewPager holding three fragments. A tab click only moves the pager, and
 * the pager's page-change callback calls select, so the highlight follows the page however it was
 * changed. Both buttons send a logged-out user to the login screen instead of their target. getMsg
 * is called from outside and swaps the message icon according to the server's unread count.
 */
package com.priverix.dream.ui.community;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvidor.dream.R;
import com.priverix.dream.base.BaseFragmentActivity;
import com.priverix.dream.base.BaseLinearLayout;
import com.priverix.dream.common.QHttpClient;
import com.priverix.dream.common.QUrl;
import com.priverix.dream.common.widget.MyFragmentPagerAdapter;
import com.priverix.dream.ui.community.fragment.AttentionFragment;
import com.priverix.dream.ui.community.fragment.HotFragment;
import com.priverix.dream.ui.community.fragment.NewFragment;
import com.priverix.dream.ui.login.LoginActivity;
import com.priverix.dream.ui.myaccount.msgcenter.MsgCenterActivity;
import com.priverix.dream.ui.myaccount.showtalent.PublishTalentActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityView extends BaseLinearLayout {
	/**
	 * ARGB colours for the selected and unselected tab text.
	 */
	private static final int TEXT_CHECK = 0xffff5e45, TEXT_UNCHECK = 0xffbcbcbc;
	private TextView tv_hot, tv_attention, tv_new;
	private View line_1, line_2, line_3;
	private ImageView iv_add, iv_cursor;
	private ViewPager view_pager;
	private List<Fragment> fragments;

	/**
	 * initView must run before initEvent, because initEvent uses the views that initView looks up.
	 */
	public CommunityView(Context context, int layoutId) {
		super(context, layoutId);
		initView();
		initEvent();
	}

	@Override
	protected void initView() {
		iv_add = (ImageView) findViewById(R.id.iv_add);
		// Starts with the no-message icon until getMsg reports unread items.
		iv_add.setImageResource(R.drawable.icon_msg_no);
		tv_hot = (TextView) findViewById(R.id.tv_hot);
		tv_attention = (TextView) findViewById(R.id.tv_attention);
		tv_new = (TextView) findViewById(R.id.tv_new);
		line_1 = findViewById(R.id.line_1);
		line_2 = findViewById(R.id.line_2);
		line_3 = findViewById(R.id.line_3);
		iv_cursor = (ImageView) findViewById(R.id.iv_cursor);
		view_pager = (ViewPager) findViewById(R.id.view_pager);
	}

	@Override
	protected void initEvent() {
		setTitle("梦想社区");
		findViewById(R.id.iv_back).setVisibility(View.GONE);
		iv_add.setVisibility(View.VISIBLE);
		iv_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!mSession.isLogin()) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					// Both login branches pass is_return, and LoginActivity decides what it means.
					intent.putExtra("is_return", true);
					mContext.startActivity(intent);
				} else {
					Intent it = new Intent(mContext, MsgCenterActivity.class);
					it.putExtra("isMsg", true);
					mContext.startActivity(it);
				}
			}
		});
		findViewById(R.id.iv_add_talent).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View view) {
						if (!mSession.isLogin()) {
							Intent intent = new Intent(mContext,
									LoginActivity.class);
							intent.putExtra("is_return", true);
							mContext.startActivity(intent);
						} else {
							startActivity(PublishTalentActivity.class);
						}
					}
				});
		// Indexes 0, 1 and 2 match the order the fragments are added below: hot, attention, new.
		tv_hot.setOnClickListener(new MyOnClickListener(0));
		tv_attention.setOnClickListener(new MyOnClickListener(1));
		tv_new.setOnClickListener(new MyOnClickListener(2));
		ViewGroup.LayoutParams params = iv_cursor.getLayoutParams();

		fragments = new ArrayList<Fragment>();
		fragments.add(new HotFragment());
		fragments.add(new AttentionFragment());
		fragments.add(new NewFragment());

		iv_cursor.setLayoutParams(params);

		// The cast requires this view to live inside a BaseFragmentActivity; any other context
		// throws ClassCastException.
		FragmentPagerAdapter adapter = new MyFragmentPagerAdapter(
				((BaseFragmentActivity) getContext())
						.getSupportFragmentManager(), fragments);

		// ViewPager treats a limit below 1 as 1, so one neighbouring page is still kept alive.
		view_pager.setOffscreenPageLimit(0);

		view_pager.setAdapter(adapter);

		view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Positions outside 0 to 2 fall to default and change nothing.
				switch (position) {
				case 0:
					select(0);
					break;
				case 1:
					select(1);
					break;
				case 2:
					select(2);
					break;

				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// Highlights the first tab at start, because setting the adapter does not fire
		// onPageSelected for page 0.
		select(0);
	}

	private class MyOnClickListener implements OnClickListener {

		private int index;

		public MyOnClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			// Only moves the pager; the tab colours and lines are updated by the page-change
			// listener.
			view_pager.setCurrentItem(index);
		}
	}

	public void getMsg() {
		// Posts with an empty body. On status 1 it reads content.xiaoxi: 3 shows the has-message
		// icon and 0 shows the no-message icon. Any other status leaves the icon unchanged.
		QHttpClient.PostConnection(mContext, QUrl.tips, "",
				new QHttpClient.ConnectionHandler() {
					@Override
					public void onSuccess(Object obj) {
						try {
							JSONObject result = (JSONObject) obj;
							if (result.getInt("status") == 1) {
								JSONObject content = result
										.getJSONObject("content");
								int xiaoxi = content.getInt("xiaoxi");
								if (xiaoxi > 0) {
									iv_add.setImageResource(R.drawable.icon_msg_yes);
								} else {
									iv_add.setImageResource(R.drawable.icon_msg_no);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A malformed reply is reported the same way as a network failure.
							onFailure();
						}
					}

					@Override
					public void onFailure() {
						showCustomToast(R.string.network_exception);
					}
				});
	}

	/**
	 * Gives one tab TEXT_CHECK and a visible underline, and gives the other two TEXT_UNCHECK with
	 * their lines gone. For example, index 1 colours tv_attention and shows only line_2. Unknown
	 * indexes change nothing.
	 */
	private void select(int index) {
		switch (index) {
		case 0:
			tv_hot.setTextColor(TEXT_CHECK);
			tv_attention.setTextColor(TEXT_UNCHECK);
			tv_new.setTextColor(TEXT_UNCHECK);
			setVisible(line_1);
			setGone(line_2, line_3);
			break;
		case 1:
			tv_hot.setTextColor(TEXT_UNCHECK);
			tv_attention.setTextColor(TEXT_CHECK);
			tv_new.setTextColor(TEXT_UNCHECK);
			setVisible(line_2);
			setGone(line_1, line_3);
			break;
		case 2:
			tv_hot.setTextColor(TEXT_UNCHECK);
			tv_attention.setTextColor(TEXT_UNCHECK);
			tv_new.setTextColor(TEXT_CHECK);
			setVisible(line_3);
			setGone(line_1, line_2);
			break;

		default:
			break;
		}
	}

}
