/*
 * Shows a pull-to-refresh grid of package entries fetched from the server, and opens a tapped
 * entry's url in WebActivity. onCreate runs initView, which wires the pull listeners, then
 * initEvent, which reads the optional wenanid extra and starts the first load. A non-empty wenanid
 * selects getWenan, which fetches one unpaged list filtered by that id. Otherwise getData pages
 * through the unfiltered list using the page counter. Both loaders fill the shared mList, and the
 * click handler indexes that same list, so grid rows and mList entries must stay in the same
 * order.
 */
package com.priverix.dream.ui.achievedream.combo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.solvidor.dream.R;
import com.priverix.dream.base.BaseActivity;
import com.priverix.dream.common.CommonAdapter;
import com.priverix.dream.common.QHttpClient;
import com.priverix.dream.common.QUrl;
import com.priverix.dream.common.ViewHolder;
import com.priverix.dream.ui.WebActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComboActivity extends BaseActivity {

	PullToRefreshGridView gv;
	TextView tv_no_data;

	private CommonAdapter<ComboInfo> adapter;

	/**
	 * Backs both the adapter and the click handler; it is cleared before each reload and appended
	 * to by each page.
	 */
	private List<ComboInfo> mList;

	/**
	 * Number of the next page getData will request; refresh resets it to 1, and it advances only
	 * after a non-empty page has been added.
	 */
	int page = 1;

	/**
	 * Filter id from the launching Intent; null or empty means the paged, unfiltered mode is used
	 * by every load and pull.
	 */
	String wenanid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_combo);
		initView();
		initEvent();
	}

	@Override
	protected void initView() {

		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		gv = (PullToRefreshGridView) findViewById(R.id.gv);

		gv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// In filtered mode a pull-down refetches the whole filtered list; in paged mode it
				// restarts from page 1.
				if (wenanid != null && !"".equals(wenanid)) {
					getWenan();
				} else {
					refresh();
				}

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// The filtered list has no further pages, so a pull-up only stops the spinner.
				if (wenanid != null && !"".equals(wenanid)) {
					gv.onRefreshComplete();
				} else {
					getData();
				}
			}
		});
	}

	@Override
	protected void initEvent() {

		wenanid = getIntent().getStringExtra("wenanid");

		setTitle("圆梦计划套餐列表");
		mList = new ArrayList<ComboInfo>();

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext, WebActivity.class);
				// position is used directly as the mList index, which relies on grid rows being in
				// list order.
				intent.putExtra("http_url", mList.get(position).url);
				mContext.startActivity(intent);
			}
		});

		// BOTH enables pull-down and pull-up; getData narrows this to PULL_FROM_START once a later
		// page comes back empty, and a successful page-1 load restores BOTH.
		gv.setMode(PullToRefreshBase.Mode.BOTH);
		if (wenanid != null && !"".equals(wenanid)) {
			getWenan();
		} else {
			getData();
		}
	}

	private void getWenan() {
		// Cleared and notified before the request, so a reload neither shows stale rows nor
		// appends duplicates.
		mList.clear();
		if (adapter != null) adapter.notifyDataSetChanged();
		QHttpClient.PostConnection(mContext, QUrl.productPackage, "wenanid="
				+ wenanid, new QHttpClient.ConnectionHandler() {

			@Override
			public void onSuccess(Object object) {
				try {
					JSONObject jsonObject = (JSONObject) object;

					if (jsonObject.getInt("status") == 1) {
						// With org.json, a JSON null under data reads back as the string null;
						// checking that first detects an empty result before getJSONArray would
						// throw.
						if ("null".equals(jsonObject.getString("data"))) {

							tv_no_data.setVisibility(View.VISIBLE);

						} else {
							JSONArray array = jsonObject.getJSONArray("data");
							if (array.length() > 0) {
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = array
											.getJSONObject(i);
									ComboInfo info = new ComboInfo();

									info.setCombo_picurl(obj
											.getString("picurl"));
									info.setCombo_name(obj
											.getString("subject"));

									info.setUrl(obj.getString("url"));
									mList.add(info);
								}
								// A fresh adapter is built over mList and attached on each
								// successful load, replacing any previous one.
								adapter = new CommonAdapter<ComboInfo>(
										mContext, mList, R.layout.item_combo) {
									@Override
									protected void showView(ViewHolder holder,
											ComboInfo info) {
										holder.displayImage(
												R.id.iv_background,
												info.getCombo_picurl());
										holder.setText(R.id.tv_subject,
												info.getCombo_name());
									}
								};
								tv_no_data.setVisibility(View.GONE);
								gv.setAdapter(adapter);
								gv.setMode(PullToRefreshBase.Mode.BOTH);
								page++;
							} else {
								tv_no_data.setVisibility(View.VISIBLE);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed response is reported to the user the same way as a network
					// failure.
					onFailure();
				}
				// Reached after success, an empty result and a parse error alike, so the pull
				// spinner is stopped in each of those cases.
				gv.onRefreshComplete();
			}

			@Override
			public void onFailure() {
				showCustomToast(R.string.network_exception);
				gv.onRefreshComplete();
			}
		});
	}

	/**
	 * Resetting to page 1 before fetching makes getData take its first-page branch and rebuild the
	 * adapter.
	 */
	private void refresh() {
		mList.clear();
		if (adapter != null) adapter.notifyDataSetChanged();
		page = 1;
		getData();
	}

	/**
	 * Posts p=page. For example, a first call sends p=1; if three items come back, they are
	 * listed, an adapter is attached and page becomes 2, so the next pull-up sends p=2.
	 */
	private void getData() {
		QHttpClient.PostConnection(mContext, QUrl.productPackage, "p=" + page,
				new QHttpClient.ConnectionHandler() {

					@Override
					public void onSuccess(Object object) {
						try {
							JSONObject jsonObject = (JSONObject) object;
							int status = jsonObject.getInt("status");
							if (status == 1) {
								// Page 1 builds and attaches the adapter; later pages only append
								// to mList and notify the adapter that is already attached.
								if (page == 1) {
									if ("null".equals(jsonObject
											.getString("data"))) {

										tv_no_data.setVisibility(View.VISIBLE);

									} else {
										JSONArray array = jsonObject
												.getJSONArray("data");
										if (array.length() > 0) {
											for (int i = 0; i < array.length(); i++) {
												JSONObject obj = array
														.getJSONObject(i);
												ComboInfo info = new ComboInfo();

												info.setCombo_picurl(obj
														.getString("picurl"));
												info.setCombo_name(obj
														.getString("subject"));
												info.setUrl(obj.getString("url"));
												mList.add(info);
											}
											adapter = new CommonAdapter<ComboInfo>(
													mContext, mList,
													R.layout.item_combo) {
												@Override
												protected void showView(
														ViewHolder holder,
														ComboInfo info) {
													holder.displayImage(
															R.id.iv_background,
															info.getCombo_picurl());
													holder.setText(
															R.id.tv_subject,
															info.getCombo_name());
												}
											};
											tv_no_data.setVisibility(View.GONE);
											gv.setAdapter(adapter);
											gv.setMode(PullToRefreshBase.Mode.BOTH);
											page++;
										} else {
											tv_no_data.setVisibility(View.VISIBLE);
										}
									}
								} else {
									if ("null".equals(jsonObject
											.getString("data"))) {
										// Past the last page: the code shows a no-more toast,
										// stops the spinner and drops pull-up, so no further page
										// is requested until a pull-down refresh sets BOTH again.
										showCustomToast("没有更多");
										gv.onRefreshComplete();
										gv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
										// Returns early because the spinner was already stopped
										// just above.
										return;
									} else {
										JSONArray array = jsonObject
												.getJSONArray("data");
										if (array.length() > 0) {
											for (int i = 0; i < array.length(); i++) {
												JSONObject obj = array
														.getJSONObject(i);
												ComboInfo info = new ComboInfo();

												info.setCombo_picurl(obj
														.getString("picurl"));
												info.setCombo_name(obj
														.getString("subject"));
												info.setUrl(obj.getString("url"));
												mList.add(info);
											}
											// Later pages reuse the adapter created on page 1,
											// which is built over this same mList.
											adapter.notifyDataSetChanged();
											page++;
										} else {
											showCustomToast("没有更多");
											gv.onRefreshComplete();
											gv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
										}
									}
								}
							} else {
								// A status other than 1 shows the server's info message and leaves
								// the list as it was.
								showCustomToast(jsonObject.getString("info"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							onFailure();
						}
						gv.onRefreshComplete();
					}

					@Override
					public void onFailure() {
						showCustomToast(R.string.network_exception);
						gv.onRefreshComplete();
					}
				});
	}
}
