/*
 * Lists dream-funding projects in a pull-to-refresh list, fetched page by page from
 * QUrl.productList. initEvent sends item taps to AchieveDreamDetailActivity with the item's aid,
 * maps pull-down to refresh and pull-up to getData, then loads the first page. getData posts the
 * current page number, parses each entry into an AchieveDreamInfo in the shared mList, builds the
 * adapter on first use and advances page only when a page returned rows. The adapter is attached
 * to the list once page 1 has data; later pages only notify it.
 */
package com.priverix.dream.ui.achievedream;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvidor.dream.R;
import com.priverix.dream.base.BaseLinearLayout;
import com.priverix.dream.common.CommonAdapter;
import com.priverix.dream.common.QHttpClient;
import com.priverix.dream.common.QUrl;
import com.priverix.dream.common.Utils;
import com.priverix.dream.common.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 助力圆梦页
 *
 */
public class AchieveDreamView extends BaseLinearLayout {

	private PullToRefreshListView lv;
	private List<AchieveDreamInfo> mList;
	private CommonAdapter<AchieveDreamInfo> adapter;
	/**
	 * Next page to request; starts at 1 and is increased only after a non-empty successful
	 * response.
	 */
	private int page = 1;
	private TextView tv_no_data;


	public AchieveDreamView(Context context, int layoutId) {
		super(context, layoutId);
		initView();
		initEvent();
	}

	@Override
	protected void initView() {
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		lv = (PullToRefreshListView) findViewById(R.id.lv);
	}

	@Override
	protected void initEvent() {
		setTitle("助力圆梦");
		findViewById(R.id.iv_back).setVisibility(View.GONE);
		mList = new ArrayList<AchieveDreamInfo>();
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AchieveDreamInfo info = (AchieveDreamInfo) parent.getAdapter().getItem(position);
				Intent intent = new Intent(mContext, AchieveDreamDetailActivity.class);
				intent.putExtra("aid", info.getAid());
				mContext.startActivity(intent);
			}

		});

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
		getData();
	}

	/**
	 * Clears the rows and redraws before the request so stale items vanish at once; resetting page
	 * to 1 makes getData replace the list instead of appending.
	 */
	public void refresh() {
		mList.clear();
		if (adapter != null) adapter.notifyDataSetChanged();
		page = 1;
		getData();
	}

	private void getData() {
		// Captured so the response knows which page it answers even if page changed while the
		// request was in flight.
		final int asked = page;
		showLoadingDialog("请稍候...");
		QHttpClient.PostConnection(mContext, QUrl.productList, "page=" + page, new QHttpClient.ConnectionHandler() {

			@Override
			public void onSuccess(Object object) {
				dismissLoadingDialog();
				lv.onRefreshComplete();
				try {
					JSONObject jsonObject = (JSONObject) object;
					if(jsonObject.getInt("status")==1){
						if (asked == 1) { // page 1 fills the list anew, however often it was asked for
							mList.clear();
							page = 1;
						}
						JSONArray array = jsonObject.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							AchieveDreamInfo info = new AchieveDreamInfo();
							info.setSubject(obj.getString("subject"));
							info.setPercetange(obj.getString("interestRate"));
							info.setMonth(obj.getString("timeRate"));
							info.setNickname(obj.getString("nickname"));
							// A price given as the text "null" becomes "0.00" before parsing, so
							// it shows as zero instead of throwing.
							info.setMoney(Double.parseDouble("null".equals(obj.getString("F_Price"))?"0.00":obj.getString("F_Price")));
							info.setHead_img(obj.getString("customer_avatar"));
							info.setProgress(obj.getInt("completePercent"));
							info.setShop_id(obj.getString("shop_id"));
							info.setAid(obj.getString("aid"));

							mList.add(info);
						}

						// Built only once and bound to mList, so later pages need nothing more
						// than notifyDataSetChanged.
						if (adapter == null) adapter = new CommonAdapter<AchieveDreamInfo>(mContext, mList, R.layout.item_achieve_dream) {

							@Override
							protected void showView(ViewHolder holder, AchieveDreamInfo info) {
								holder.setText(R.id.tv_subject, info.getSubject());
								holder.setText(R.id.tv_percentage, info.getPercetange());
								holder.setText(R.id.tv_month, info.getMonth());
								holder.setText(R.id.tv_nickname, info.getNickname());
								holder.setText(R.id.tv_money, Utils.getPrice2(info.getMoney())+"元");
								holder.displayImage(R.id.iv_head_img, info.getHead_img());
								// Progress at or above 100 is labelled "100%"; for example 120
								// reads "100%" and the row is marked finished below, while exactly
								// 0 gets a fixed grey label colour.
								holder.setProgress(R.id.circle_progress, info.getProgress(), info.getProgress() >= 100 ? "100%" : info.getProgress() + "%",true);
								holder.setProgressTextColor(R.id.circle_progress, info.getProgress() == 0 ? 0xffc4c4c4 : getResources().getColor(R.color.main_color));
								
				                if (info.getProgress()>=100)
				                // 已圆梦了
				                {
				                    holder.setText(R.id.tv_status,"已圆梦");
				                    holder.setTextColor(R.id.tv_status,0xffa8a8a8);
				                }
				                else
				                // 圆梦中
				                {
				                    holder.setText(R.id.tv_status,"圆梦中");
				                    holder.setTextColor(R.id.tv_status,getResources().getColor(R.color.main_color));
				                }
							}

						};
						// Example: the first load returns 10 rows, so the adapter is attached,
						// both pull directions are enabled and page becomes 2; an empty first page
						// only shows tv_no_data.
						if (page == 1) {
							if(array.length()>0){
								tv_no_data.setVisibility(View.GONE);
								
								lv.setAdapter(adapter);
								lv.setMode(PullToRefreshBase.Mode.BOTH);

						        page++;
							}else{
								tv_no_data.setVisibility(View.VISIBLE);
							}
						} else {
							if(array.length()>0){
								adapter.notifyDataSetChanged();
								page++;
							}else{
								// An empty later page leaves page unchanged and switches off
								// pull-up, so only a pull-down refresh can load again.
								lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								showCustomToast("已经到底了");
							}
						}
					}else{
						// Any status other than 1 shows the server's info text and leaves the list
						// and page as they were.
						showCustomToast(jsonObject.getString("info"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Malformed JSON is reported like a network failure; rows parsed before the
					// error stay in mList.
					onFailure();
				}
			}

			@Override
			public void onFailure() {
				// Both handlers close the dialog and end the refresh animation, so neither path
				// leaves the list stuck refreshing.
				dismissLoadingDialog();
				lv.onRefreshComplete();
				showCustomToast(R.string.network_exception);
			}
		});
	}



}
