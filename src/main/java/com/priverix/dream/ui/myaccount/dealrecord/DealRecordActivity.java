/*
 * Shows the user's transaction records as a paged pull-to-refresh list, loaded from the order log
 * endpoint. initEvent wires the pull gestures and item clicks, then starts the first load. getData
 * posts the current page number, appends the parsed DealRecordInfo rows to the shared mList and
 * moves page forward; refresh empties the list and starts again from page 1. A row with a
 * non-empty url opens that link in WebActivity.
 */
package com.priverix.dream.ui.myaccount.dealrecord;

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
import com.priverix.dream.ui.WebActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易记录
 */
public class DealRecordActivity extends BaseActivity {

    private PullToRefreshListView lv;
    private CommonAdapter<DealRecordInfo> adapter;
    private List<DealRecordInfo> mList;
    private TextView tv_no_data;
    /**
     * Next page to request, counted from 1. It rises only after a reply that brought rows, so a
     * failed or empty request asks for the same page again.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_achieve_dream);
        initView();
        initEvent();
    }

    @Override
    protected void initView() {
        lv = (PullToRefreshListView) findViewById(R.id.lv);
        tv_no_data = (TextView) findViewById(R.id.tv_no_data);

    }

    @Override
    protected void initEvent() {
        setTitle("交易记录");
        tv_no_data.setText("暂无交易");
        mList = new ArrayList<>();
        // adapter is still null at this point; the list gets its adapter from the first page-1
        // reply that has rows.
        lv.setAdapter(adapter);
        // Pulling down reloads from page 1; pulling up requests the page held in page and appends
        // it.
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                refresh();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                getData();
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read through the parent's adapter, so position is resolved against
                // the same adapter the list view counts from.
                DealRecordInfo info = (DealRecordInfo) parent.getAdapter().getItem(position);
                // An empty url marks a record with no detail page, so tapping it does nothing; its
                // arrow is also hidden in showView.
                if (!info.url.equals("")) {
                    Intent intent = new Intent(mContext, WebActivity.class);
                    intent.putExtra("http_url", info.url);
                    startActivity(intent);
                }
            }
        });
        // Loads the first page as soon as the screen is set up.
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Clearing and notifying first empties the rows on screen while the reply is pending.
     * Resetting page makes the reply take the page-1 branch, which sets the mode to BOTH again.
     */
    private void refresh() {
        mList.clear();
        if (adapter != null) adapter.notifyDataSetChanged();
        page = 1;
        getData();
    }

    private void getData() {
        // Every request shows the dialog; both reply paths dismiss it.
        showLoadingDialog("请稍候...");
        // The body carries only the page number, for example "p=2" on the second pull-up.
        QHttpClient.PostConnection(mContext, QUrl.orderLog, "p=" + page,
                new QHttpClient.ConnectionHandler() {
                    @Override
                    public void onSuccess(Object object) {
                        dismissLoadingDialog();
                        lv.onRefreshComplete();
                        try {
                            JSONObject json = (JSONObject) object;
                            // Any other status leaves the list, page and mode unchanged; only the
                            // dialog and the refresh indicator are cleared.
                            if (json.getInt("status") == 1) {
                                JSONArray dataArr = json.getJSONArray("data");
                                for (int i = 0; i < dataArr.length(); i++) {
                                    mList.add(DealRecordInfo.get(dataArr.getJSONObject(i)));
                                }
                                // Each response appends to mList; the one adapter over that list
                                // is built on the first reply.
                                if (adapter == null) adapter = new CommonAdapter<DealRecordInfo>(mContext, mList,
                                        R.layout.item_deal_record) {
                                    @Override
                                    protected void showView(ViewHolder holder, DealRecordInfo info) {
                                        holder.setText(R.id.tv_subject, info.subject);
                                        // The amount is formatted by Utils.getPrice2 and prefixed
                                        // with a currency sign.
                                        holder.setText(R.id.tv_money, "\uffe5" + Utils.getPrice2(info.order_sum));
                                        holder.setText(R.id.tv_time, info.time);
                                        holder.setText(R.id.tv_status, info.is_pay);
                                        // Only the exact status text "交易成功" gets the opaque
                                        // orange-red colour; every other status is grey.
                                        holder.setTextColor(R.id.tv_status, info.is_pay.equals("交易成功") ? 0xffff5e45 : 0xffa8a8a8);
                                        holder.setVisibility(R.id.iv_right, info.url.equals("") ? View.GONE : View.VISIBLE);
                                    }
                                };
                                if (page == 1) {
                                    if (dataArr.length() > 0) {
                                        tv_no_data.setVisibility(View.GONE);
                                        // Setting the adapter again on each page-1 reply is
                                        // harmless, because it is the same adapter over the same
                                        // mList. BOTH re-enables pull-up after an earlier
                                        // end-of-list.
                                        lv.setAdapter(adapter);
                                        lv.setMode(PullToRefreshBase.Mode.BOTH);
                                        // For example, a first page of 10 rows moves page to 2, so
                                        // the next pull-up asks for "p=2".
                                        page++;
                                    } else {
                                        // An empty first page shows the no-data text and leaves
                                        // page at 1.
                                        tv_no_data.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    if (dataArr.length() > 0) {
                                        adapter.notifyDataSetChanged();
                                        page++;
                                    } else {
                                        // An empty later page means the end was reached. Pull-up
                                        // is switched off until a refresh brings back a non-empty
                                        // first page.
                                        lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                        showCustomToast("已经到底了");
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse error is reported like a network failure. Rows added before
                            // the bad entry stay in mList.
                            onFailure();
                        }
                    }

                    @Override
                    public void onFailure() {
                        dismissLoadingDialog();
                        lv.onRefreshComplete();
                        showCustomToast(R.string.network_exception);
                    }
                }
        );
    }

}
