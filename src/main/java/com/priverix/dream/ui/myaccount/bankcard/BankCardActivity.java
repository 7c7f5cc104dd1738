/*
 * Shows the user's bound bank cards in a pull-to-refresh list, loaded by posting act=status to
 * QUrl.user_tixian. onCreate runs initView before initEvent because initEvent attaches the adapter
 * to lv and then calls getData, which touches tv_no_data and iv_add. Each successful response
 * fills mList with BankCardInfo objects and passes them to the adapter. Tapping a row opens
 * BankCardDetailActivity with that card's fields as extras. getData runs again in onRestart, so
 * coming back from the binding or detail screens reloads the list.
 */
package com.priverix.dream.ui.myaccount.bankcard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvidor.dream.R;
import com.priverix.dream.base.BaseActivity;
import com.priverix.dream.common.QHttpClient;
import com.priverix.dream.common.QUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankCardActivity extends BaseActivity {

	private PullToRefreshListView lv;
	private BankCardAdapter adapter;
	/**
	 * Holds the cards from the latest response. getData clears it before each request, and row
	 * clicks read from it.
	 */
	private List<BankCardInfo> mList;
	/**
	 * Visible only when the response has no cards, and hidden as soon as at least one card
	 * arrives.
	 */
	private ImageView iv_add;
	private TextView tv_no_data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_card);
		initView();
		initEvent();
	}

	@Override
	protected void initView() {
		iv_add = (ImageView) findViewById(R.id.iv_add);
		lv = (PullToRefreshListView) findViewById(R.id.lv);
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
	}

	@Override
	protected void initEvent() {
		setTitle("我的银行卡");
		mList = new ArrayList<BankCardInfo>();
		adapter = new BankCardAdapter(mContext);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// list positions are offset by one for the pull-to-refresh header
				Intent intent = new Intent(mContext,
						BankCardDetailActivity.class);
				// For example, the first card row is position 1 and reads mList.get(0).
				intent.putExtra("bank_name", mList.get(position - 1).bank_name);
				intent.putExtra("card", mList.get(position - 1).card);
				intent.putExtra("picurl", mList.get(position - 1).picurl);
				intent.putExtra("bank_username",
						mList.get(position - 1).bank_username);
				startActivity(intent);
			}
		});
		getData();
	}

	private void getData() {
		// Resets the empty-state text and empties mList before the request, so the callback always
		// fills the list from scratch.
		tv_no_data.setVisibility(View.GONE);
		mList.clear();
		QHttpClient.PostConnection(mContext, QUrl.user_tixian, "act=status",
				new QHttpClient.ConnectionHandler() {

					@Override
					public void onSuccess(Object object) {
						try {
							JSONObject jsonObject = (JSONObject) object;
							// If is_success is not 1, nothing on screen changes. A missing key or
							// a wrong type throws JSONException, which ends in onFailure and shows
							// the network toast.
							if (jsonObject.getInt("is_success") == 1) {
								if (jsonObject.has("bank_list")) {
									final JSONArray array = jsonObject.getJSONArray("bank_list");
									// A bank_list that is missing and one that is empty lead to
									// the same empty state: the add icon and the no-data text are
									// both shown.
									if (array.length() > 0) {
										iv_add.setVisibility(View.GONE);
										for (int i = 0; i < array.length(); i++) {
											mList.add(BankCardInfo.get(array
													.getJSONObject(i)));
										}
										adapter.add(mList);
									} else {
										iv_add.setVisibility(View.VISIBLE);
										tv_no_data.setVisibility(View.VISIBLE);
									}
								} else {
									iv_add.setVisibility(View.VISIBLE);
									tv_no_data.setVisibility(View.VISIBLE);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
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
	 * Takes a View so it fits the click-handler signature, and opens the binding form.
	 */
	public void add(View v) {
		startActivity(BindBankCardActivity.class);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		getData();
	}

}
