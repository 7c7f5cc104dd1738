/*
 * Shows another user's community profile: a header with background, avatar, alias and attention,
 * fans and post counts sits above a pull-to-refresh list of that user's talent posts, with a
 * follow toggle. getData requests one page at a time through DreamPresenter.showTalent using the
 * shared page counter. The first page fills the header and starts a fresh mList, and later pages
 * append to it. refresh resets page to 1 and restores both pull directions, and it runs on
 * pull-down, on onRestart and from the adapter's callback. Scroll and touch listeners fade the
 * title bar in as the header row scrolls away, reading firstItem that onScroll keeps current.
 */
package com.priverix.dream.ui.community;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvidor.dream.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.priverix.dream.base.BaseActivity;
import com.priverix.dream.common.QHttpClient;
import com.priverix.dream.common.QUrl;
import com.priverix.dream.common.Utils;
import com.priverix.dream.ui.DreamPresenter;
import com.priverix.dream.ui.LookupBigPicActivity;
import com.priverix.dream.ui.myaccount.fansandattention.FansAndAttentionActivity;
import com.priverix.dream.ui.myaccount.showtalent.PublishTalentActivity;
import com.priverix.dream.ui.myaccount.showtalent.ShowTalentAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 1 when the viewer already follows this user, as read from the first page's "is_attention".
	 */
	int									is_attention;
	TextView							tv_title;
	LinearLayout						common_title_view, attention;
	ImageView							iv_back, iv_back_white;
	private View						line, head;
	ImageView							iv_head;
	TextView							tv_alias, tv_no_data;
	private List<CommunityDetailInfo>	mList;
	private ShowTalentAdapter			adapter;
	private PullToRefreshListView		lv;
	Button								btn_attention;
	/**
	 * First visible list position, updated in onScroll; because the header is row 0, a value of 0
	 * means part of the header is still on screen.
	 */
	int									firstItem	= 0;
	String								uid,
										talent_id;
	/**
	 * Threshold in dip for the header's top edge; at or above it (more negative) the title bar is
	 * fully opaque.
	 */
	int									visiableHeight		= -110;

	TextView							tv_fans;
	/**
	 * Next page to request; it starts at 1 and advances only after a successful load.
	 */
	int									page				= 1;
	/**
	 * Holds just the avatar URL, handed to LookupBigPicActivity when the avatar is tapped.
	 */
	ArrayList<String>					piclist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showLoadingDialog("请稍候...");
		setContentView(R.layout.activity_community_detail_other);
		initView();
		initEvent();
	}

	@Override
	protected void initView() {
		piclist = new ArrayList<String>();
		tv_title = (TextView) findViewById(R.id.tv_title);
		// The title bar starts fully transparent so the header image shows through, and the
		// header's white back arrow acts as the back button at the top.
		tv_title.setAlpha(0f);
		common_title_view = (LinearLayout) findViewById(R.id.common_title_view);
		line = findViewById(R.id.line);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		common_title_view.getBackground().setAlpha(0);
		line.getBackground().setAlpha(0);
		iv_back.setAlpha(0f);
		lv = (PullToRefreshListView) findViewById(R.id.lv);
		// BOTH allows pull-down to reload and pull-up to load the next page; getData narrows this
		// to PULL_FROM_START when no more pages come back.
		lv.setMode(PullToRefreshBase.Mode.BOTH);
		btn_attention = (Button) findViewById(R.id.btn_attention);
		head = View.inflate(mContext, R.layout.head_activity_community_detail_other, null);
		iv_head = (ImageView) head.findViewById(R.id.iv_head);
		tv_alias = (TextView) head.findViewById(R.id.tv_alias);
		// The header becomes list row 0, which the scroll and touch logic below relies on.
		lv.getRefreshableView().addHeaderView(head);
		tv_fans = (TextView) head.findViewById(R.id.tv_fans);
		iv_back_white = (ImageView) head.findViewById(R.id.iv_back_white);
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		iv_back_white.setOnClickListener(this);
		iv_head.setOnClickListener(this);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getData();
			}
		});

		lv.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					// A fling that starts while the header is still first makes the title bar
					// opaque at once rather than waiting for touch moves.
					if (firstItem == 0) {
						common_title_view.getBackground().setAlpha(255);
						line.getBackground().setAlpha(255);
						iv_back.setAlpha(255f);
						tv_title.setAlpha(255f);
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// When the list settles exactly at the top, the bar is hidden again and the
					// white arrow comes back.
					boolean isTop = isListViewReachTopEdge(lv.getRefreshableView());
					if (isTop) {
						common_title_view.getBackground().setAlpha(0);
						line.getBackground().setAlpha(0);
						iv_back.setAlpha(0f);
						tv_title.setAlpha(0f);
						iv_back_white.setVisibility(View.VISIBLE);
					}
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				firstItem = firstVisibleItem;
			}
		});
		lv.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_MOVE:
					// Runs 20 ms later, after this move event has gone on to the list (onTouch
					// returns false), so the header position read reflects the move.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							// fade the title bar in while the header is scrolled away
							int top = px2dip(CommunityDetailActivity.this, lv.getRefreshableView().getChildAt(0).getTop());
							// Example: top = -55 dip gives alpha = -55 * 256 / -110 = 128, a
							// half-visible bar; top = 0 gives alpha 0, with the white arrow shown.
							if (firstItem == 0 && top > visiableHeight) {
								float alpha = top * 256.0f / visiableHeight;
								// Near the threshold the ratio falls just short of 255, so at top
								// = -108 or below (still above -110) it is snapped to fully
								// opaque.
								alpha = top <= visiableHeight + 2 ? 255 : alpha;
								common_title_view.getBackground().setAlpha((int) alpha);
								line.getBackground().setAlpha((int) alpha);
								iv_back.setAlpha(alpha / 255);
								tv_title.setAlpha(alpha / 255);
								iv_back_white.setVisibility(View.GONE);
								if (top == 0) {
									iv_back_white.setVisibility(View.VISIBLE);
								}
							} else {
								common_title_view.getBackground().setAlpha(255);
								line.getBackground().setAlpha(255);
								iv_back.setAlpha(255f);
								tv_title.setAlpha(255f);
							}
						}
					}, 20);
				default:
					break;
				}
				// Returning false leaves the event unconsumed so the list still scrolls.
				return false;
			}
		});
	}

	/**
	 * True only when row 0 is first visible and its top is exactly 0 px, meaning the list is fully
	 * at the top.
	 */
	public boolean isListViewReachTopEdge(final ListView listView) {
		boolean result = false;
		if (listView.getFirstVisiblePosition() == 0) {
			final View topChildView = listView.getChildAt(0);
			result = topChildView.getTop() == 0;
		}
		return result;
	}

	/**
	 * Converts pixels to dip by dividing by screen density and adding 0.5 before truncating. With
	 * density 2.0, 101 px gives 51, and -220 px gives -109.5, which truncates to -109.
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	@Override
	protected void initEvent() {
		// uid identifies the profile shown, and every request below uses it.
		uid = getIntent().getStringExtra("uid");
		if (getIntent().hasExtra("is_show_talent")) {
			talent_id = getIntent().getStringExtra("talent_id");
		}
		// The title bar and add button are shown only when the caller passes is_show_talent =
		// true.
		if (getIntent().getBooleanExtra("is_show_talent", false)) {
			findViewById(R.id.common_title_view).setVisibility(View.VISIBLE);
			findViewById(R.id.iv_add).setVisibility(View.VISIBLE);
		}
		head.findViewById(R.id.linear_attention).setOnClickListener(this);
		head.findViewById(R.id.linear_fans).setOnClickListener(this);
		head.findViewById(R.id.linear_dynamic).setOnClickListener(this);
		btn_attention.setOnClickListener(this);
		adapter = new ShowTalentAdapter(mContext, new ShowTalentAdapter.RefreshListener() {

			@Override
			public void refresh() {
				CommunityDetailActivity.this.refresh();
			}
		});
		lv.setFocusable(false);
		// The adapter starts empty; getData below loads page 1 into it.
		lv.setAdapter(adapter);
		getData();
	}

	private void getData() {
		tv_no_data.setVisibility(View.GONE);
		showLoadingDialog("请稍候...");
		// The query combines the profile uid with the current page number.
		DreamPresenter.showTalent(mContext, "type=list&source=community&p_uid=" + uid + "&p=" + page, new DreamPresenter.TalentRequest() {

			@Override
			public void onSuccess(int code, final JSONObject json) {
				// Only code 1 is parsed; any other code just ends the refresh and closes the
				// dialog below.
				if (code == 1) {
					try {
						// Page 1 also fills the header, follow state and title, and starts a new
						// mList.
						if (page == 1) {
							is_attention = json.getInt("is_attention");
							if (is_attention == 1) {
								btn_attention.setText("取消关注");
								btn_attention.setTextColor(Color.parseColor("#AEAEAE"));
							} else {

								btn_attention.setText("+ 关注");
								btn_attention.setTextColor(Color.parseColor("#000000"));
							}
							ImageLoader.getInstance().displayImage(json.getString("back_picurl"), (ImageView) head.findViewById(R.id.iv_background));
							ImageLoader.getInstance().displayImage(json.getString("customer_avatar"), iv_head);
							piclist.clear();
							piclist.add(json.getString("customer_avatar"));
							tv_title.setText(json.getString("customer_alias"));
							tv_alias.setText(json.getString("customer_alias"));
							setTitle(json.getString("customer_alias"));
							((TextView) head.findViewById(R.id.tv_attention)).setText(json.getString("attentionNum"));
							((TextView) head.findViewById(R.id.tv_fans)).setText(json.getString("fansNum"));
							((TextView) head.findViewById(R.id.tv_dynamic)).setText(json.getString("talentNum"));
							mList = new ArrayList<CommunityDetailInfo>();
							// A JSON null for talentlist reads back as the string "null" through
							// getString, meaning the user has no posts; a new empty adapter
							// replaces the old one so earlier rows disappear.
							if ("null".equals(json.getString("talentlist"))) {
								tv_no_data.setVisibility(View.VISIBLE);
								adapter = new ShowTalentAdapter(mContext, new ShowTalentAdapter.RefreshListener() {

									@Override
									public void refresh() {
										CommunityDetailActivity.this.refresh();
									}
								});
								lv.setAdapter(adapter);
							} else {
								JSONArray array = json.getJSONArray("talentlist");
								if (array.length() > 0) {
									for (int i = 0; i < json.getJSONArray("talentlist").length(); i++) {
										// Every post is given the profile owner's avatar and
										// alias, since the list holds only this user's posts.
										mList.add(CommunityDetailInfo.get(json.getJSONArray("talentlist").getJSONObject(i), json.getString("customer_avatar"),
												json.getString("customer_alias")));
									}
									adapter.add(mList);
								} else {
									tv_no_data.setVisibility(View.VISIBLE);
								}
							}
							// Page advances after the first load even when it held no posts.
							page++;
						} else {
							// On later pages, "null" or an empty array means the end: pull-up is
							// turned off until refresh restores BOTH.
							if ("null".equals(json.getString("talentlist"))) {
								showCustomToast("已经到底咯");
								lv.onRefreshComplete();
								lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							} else {
								JSONArray array = json.getJSONArray("talentlist");
								if (array.length() > 0) {
									for (int i = 0; i < json.getJSONArray("talentlist").length(); i++) {
										mList.add(CommunityDetailInfo.get(json.getJSONArray("talentlist").getJSONObject(i), json.getString("customer_avatar"),
												json.getString("customer_alias")));
									}
									adapter.add(mList);
									page++;
								} else {
									showCustomToast("已经到底咯");
									lv.onRefreshComplete();
									lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}
							}

						}
					} catch (Exception e) {
					}
				}
				// Runs for every code, so the pull indicator and loading dialog never stay open
				// after a response.
				lv.onRefreshComplete();
				dismissLoadingDialog();
			}

			@Override
			public void onFailure(int info) {
				lv.onRefreshComplete();
				dismissLoadingDialog();
				showCustomToast(info);
			}
		});
	}

	public void add(View view) {
		startActivity(PublishTalentActivity.class);

	}

	@Override
	public void onClick(View v) {
		// Rapid repeat taps are dropped for every clickable view here.
		if (Utils.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.iv_head:
			Intent intent = new Intent(mContext, LookupBigPicActivity.class);
			intent.putStringArrayListExtra("piclist", piclist);
			// piclist holds one image, so the viewer opens on index 0.
			intent.putExtra("current", 0);
			startActivity(intent);
			break;
		case R.id.btn_attention:
			// Following requires a session; logged-out users are sent to login instead.
			if (!mSession.isLogin()) {
				gotoLogin();
				return;
			}
			attention();
			break;
		case R.id.linear_attention:
			Intent attentionIntent = new Intent(mContext, FansAndAttentionActivity.class);
			attentionIntent.putExtra("p_uid", uid);
			// The same screen serves both lists, with flag 2 used for the attention list and flag
			// 1 below for fans.
			attentionIntent.putExtra("flag", 2);
			startActivity(attentionIntent);
			break;
		case R.id.linear_fans:
			Intent fansIntent = new Intent(mContext, FansAndAttentionActivity.class);
			fansIntent.putExtra("p_uid", uid);
			fansIntent.putExtra("flag", 1);
			startActivity(fansIntent);
			break;
		case R.id.iv_back_white:
			finish();
			break;
		default:
			break;
		}
	}

	private void attention() {
		showLoadingDialog("请稍候...");
		// The same request toggles the follow state; the server's info text tells which way it
		// went.
		QHttpClient.PostConnection(this, QUrl.talent, "type=addattention&p_uid=" + uid, new QHttpClient.ConnectionHandler() {

			@Override
			public void onSuccess(Object obj) {
				try {
					JSONObject jsonObject = (JSONObject) obj;
					if (jsonObject.getInt("status") == 1) {
						String info = jsonObject.getString("info");
						showCustomToast(info);
						// Only the exact text "关注成功" is treated as now following; any other info
						// with status 1 is treated as unfollowed.
						if ("关注成功".equals(info)) {
							btn_attention.setText("取消关注");
							btn_attention.setTextColor(Color.parseColor("#AEAEAE"));
							// The fan count is adjusted locally by parsing the shown number, e.g.
							// "12" becomes "13", instead of reloading.
							tv_fans.setText(Integer.parseInt(tv_fans.getText().toString()) + 1 + "");
						} else {
							btn_attention.setText("+ 关注");
							btn_attention.setTextColor(Color.parseColor("#000000"));
							tv_fans.setText(Integer.parseInt(tv_fans.getText().toString()) - 1 + "");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed response is handled like a network failure, with the dialog
					// dismissed and an error toast shown.
					onFailure();
				}
				dismissLoadingDialog();
			}

			@Override
			public void onFailure() {
				dismissLoadingDialog();
				showCustomToast(R.string.network_exception);
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads from page 1 each time the activity returns from being stopped, so counts and
		// posts are current.
		refresh();
	}

	/**
	 * Order matters: the list is cleared and the page reset before getData, so the first-page
	 * branch rebuilds everything.
	 */
	private void refresh() {
		if (mList != null) {
			mList.clear();
		}
		page = 1;
		lv.setMode(PullToRefreshBase.Mode.BOTH);
		getData();
	}
}
