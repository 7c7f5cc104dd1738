/*
 * Lists the investors for the item named by the aid extra in a pull-to-refresh list that is
 * fetched page by page. initEvent creates the shared mList and listeners. onResume calls refresh
 * each time the screen comes to the front, so the list reloads from page 1 after the user returns
 * from a detail screen. getData posts aid and page, appends each returned investor to mList, and
 * then either attaches the adapter on page 1 or notifies it on later pages. Tapping a row opens
 * the user's own talent screen or another user's community detail, depending on whether the row's
 * id matches the session uid.
 */
package com.priverix.dream.ui.achievedream.investor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvidor.dream.R;
import com.priverix.dream.base.BaseActivity;
import com.priverix.dream.common.CommonAdapter;
import com.priverix.dream.common.QHttpClient;
import com.priverix.dream.common.QUrl;
import com.priverix.dream.common.Utils;
import com.priverix.dream.common.ViewHolder;
import com.priverix.dream.ui.community.CommunityDetailActivity;
import com.priverix.dream.ui.myaccount.showtalent.ShowTalentActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvestorActivity extends BaseActivity {

	private PullToRefreshListView lv;

	private CommonAdapter<InvestorInfo> adapter;
	private List<InvestorInfo> mList;

	/**
	 * Id from the launching Intent, sent with every page request.
	 */
	private String aid;
	
	private TextView tv_no_data;

	/**
	 * Next page to request; it advances only after a non-empty page.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_investor);
		initView();
		initEvent();
	}

	@Override
	protected void initView() {
		lv = (PullToRefreshListView) findViewById(R.id.lv);
		tv_no_data=(TextView)findViewById(R.id.tv_no_data);
	}

	@Override
	protected void initEvent() {

		aid = getIntent().getStringExtra("aid");

		setTitle("投资人列表");

		// mList must exist before the first refresh from onResume, which runs after onCreate has
		// called initEvent.
		mList = new ArrayList<InvestorInfo>();
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The row is read at position - 1, one less than the clicked position; a row whose
				// aid equals the session uid is treated as the user's own.
				if (!mList.get(position - 1).aid.equals(mSession.getUid())) {
					// 其他人
					Intent intent = new Intent(mContext,
							CommunityDetailActivity.class);
					intent.putExtra("is_show_talent", false);
					intent.putExtra("uid", mList.get(position - 1).aid);
					mContext.startActivity(intent);
				} else {
					// 自己
					Intent intent = new Intent(mContext, ShowTalentActivity.class);
					intent.putExtra("is_show_talent", true);
					startActivity(intent);
				}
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
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one after onCreate, so it both loads the
		// initial page and reloads after the user returns.
		refresh();
	}

	public void refresh() {
		mList.clear();
		// Notifying after the clear keeps an attached adapter from showing rows that are no longer
		// in mList.
		if (adapter != null) adapter.notifyDataSetChanged();
		page = 1;
		getData();
	}

	private void getData() {
		// For example, aid=7 on a first load sends aid=7&p=1; a non-empty reply attaches the
		// adapter and sets page to 2.
		QHttpClient.PostConnection(mContext, QUrl.investList, "aid=" + aid
				+ "&p=" + page, new QHttpClient.ConnectionHandler() {

			@Override
			public void onSuccess(Object object) {
				// The loading dialog and spinner are dismissed before parsing, so they end even
				// when parsing fails.
				dismissLoadingDialog();
				lv.onRefreshComplete();
				try {
					JSONObject jsonObject = (JSONObject) object;
					if (jsonObject.getInt("status") == 1) {
						JSONArray array = jsonObject.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							InvestorInfo info=new InvestorInfo();
							// Server fields map onto the holder: id becomes the rank,
							// customer_name the phone text, sum_price the money, goods_attr the
							// month, and customer_id the aid used on click.
							info.setRank(obj.getInt("id"));
							info.setPhone(obj.getString("customer_name"));
							info.setMoney(obj.getDouble("sum_price"));
							info.setMonth(obj.getString("goods_attr"));
							info.setAid(obj.getString("customer_id"));
							mList.add(info);
						}

						// Built once over the shared mList and attached for page 1; later pages
						// notify it.
						if (adapter == null) adapter = new CommonAdapter<InvestorInfo>(mContext,
								mList, R.layout.item_investor) {
							@Override
							protected void showView(ViewHolder holder,
									InvestorInfo info) {
								holder.setText(R.id.tv_rank, info.getRank()+"");
								holder.setText(R.id.tv_phone, info.getPhone());
								holder.setText(R.id.tv_money, Utils.getPrice2(info.getMoney()) + "元");
								holder.setText(R.id.tv_month, info.getMonth());
							}
						};

						if (page == 1) {
							if (array.length() > 0) {
								tv_no_data.setVisibility(View.GONE);
								lv.setAdapter(adapter);
								lv.setMode(PullToRefreshBase.Mode.BOTH);
								page++;
							} else {
								// An empty page 1 shows the no-data view and leaves page at 1.
								tv_no_data.setVisibility(View.VISIBLE);
							}
						} else {
							if (array.length() > 0) {
								adapter.notifyDataSetChanged();
								page++;
							} else {
								// An empty later page marks the end: pull-up is switched off until
								// a page-1 load through refresh sets BOTH again.
								lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								showCustomToast("已经到底了");
							}
						}
					} else {
						// A status other than 1 shows the server's info text, and mList keeps what
						// it already had.
						showCustomToast(jsonObject.getString("info"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					onFailure();
				}
			}

			@Override
			public void onFailure() {
				dismissLoadingDialog();
				lv.onRefreshComplete();
				showCustomToast(R.string.network_exception);
			}
		});

	}
}
