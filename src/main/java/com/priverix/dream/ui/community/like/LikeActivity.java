/*
 * Shows a paged, pull-to-refresh list of the users who liked one talent entry, whose id arrives as
 * the talent_id intent extra. initEvent reads that id and starts the first fetch. getData posts a
 * praiselist request for the current page, and its callback fills mList, builds or refreshes the
 * adapter and advances page. Pull-down calls refresh, which empties the list and restarts at page
 * 1, while pull-up calls getData for the next page. Tapping a row opens that user's community
 * detail, or the signed-in user's own talent screen when the row is theirs.
 */
package com.priverix.dream.ui.community.like;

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
import com.priverix.dream.common.ViewHolder;
import com.priverix.dream.ui.community.CommunityDetailActivity;
import com.priverix.dream.ui.myaccount.showtalent.ShowTalentActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LikeActivity extends BaseActivity {
    private PullToRefreshListView lv;
    /**
     * Created only when a first page returns rows, so it stays null until then; refresh checks for
     * null before notifying it.
     */
    private CommonAdapter<LikeInfo> adapter;
    /**
     * Backing list shared by the adapter, the click handler and both page branches of getData. It
     * is created in initEvent before the first fetch adds to it.
     */
    private List<LikeInfo> mList;
    /**
     * Next page to request, counted from 1. getData increments it only after a page that returned
     * rows, so a failed or empty fetch leaves the same page to be asked for again.
     */
    int page = 1;
    String talent_id;
    TextView tv_no_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_center);
        initView();
        initEvent();
    }

    @Override
    protected void initView() {
        lv = (PullToRefreshListView) findViewById(R.id.lv);
        tv_no_data = (TextView) findViewById(R.id.tv_no_data);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                // Positions here count one row ahead of mList, so position - 1 maps the tap to its
                // entry. A row whose customer id is the current user's uid opens their own talent
                // screen instead of a detail page.
                if (!mList.get(position - 1).getCustomer_id().equals(mSession.getUid())) {
                    Intent intent = new Intent(mContext, CommunityDetailActivity.class);
                    intent.putExtra("is_show_talent", false);
                    intent.putExtra("uid", mList.get(position - 1).getCustomer_id());
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, ShowTalentActivity.class);
                    intent.putExtra("is_show_talent", true);
                    startActivity(intent);
                }
            }
        });
        // OnRefreshListener2 separates the two gestures: pull-down reloads from page 1, and
        // pull-up fetches whatever page currently holds.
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
    protected void initEvent() {
        // Must run before getData, since every request carries this id.
        talent_id = getIntent().getStringExtra("talent_id");
        setTitle("点赞列表");
        mList = new ArrayList<>();
        getData();
    }

    public void refresh() {
        // Clearing and notifying first empties the visible list at once, so old rows are not shown
        // while page 1 reloads. Page 1 then builds a new adapter over the same mList.
        mList.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        page = 1;
        getData();

    }

    private void getData() {
        // Each fetch first shows the list and hides the empty message; the callback shows the
        // message again only when page 1 has no rows.
        lv.setVisibility(View.VISIBLE);
        tv_no_data.setVisibility(View.GONE);
        // The body is form-encoded; for example, page 2 for talent 7 sends
        // type=praiselist&p=2&talent_id=7.
        QHttpClient.PostConnection(mContext, QUrl.talent, "type=praiselist&p=" + page+ "&talent_id=" + talent_id,
                new QHttpClient.ConnectionHandler() {
                    @Override
                    public void onSuccess(Object obj) {
                        try {
                            JSONObject jsonObject = (JSONObject) obj;
                            int status = jsonObject.getInt("status");
                            // Status 1 means success. Any other status shows the server's info
                            // text and leaves the list, page and mode unchanged.
                            if (status == 1) {
                                if (page == 1) {
                                    // An empty result comes back as JSON null in content, which
                                    // getString renders as the text null. It is therefore tested
                                    // before getJSONArray, which would throw on it.
                                    if ("null".equals(jsonObject.getString("content"))) {
                                        tv_no_data.setVisibility(View.VISIBLE);
                                    } else {
                                        JSONArray jsonArray = jsonObject.getJSONArray("content");
                                        if (jsonArray.length() > 0) {
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject object = jsonArray.getJSONObject(i);
                                                LikeInfo info = new LikeInfo();
                                                info.setNickname(object.getString
                                                        ("customer_alias"));
                                                info.setPicurl(object.getString("customer_avatar"));
                                                info.setCustomer_id(object.getString("customer_id"));
                                                mList.add(info);
                                            }
                                            // A fresh adapter is made for each first page, since
                                            // refresh may have run. It reads mList, so later pages
                                            // only append to mList and notify.
                                            adapter = new CommonAdapter<LikeInfo>(
                                                    mContext, mList, R.layout.item_like) {
                                                @Override
                                                protected void showView(ViewHolder helper,
                                                                        LikeInfo info) {
                                                    helper.setText(R.id.tv_nickname, info.getNickname());
                                                    helper.displayImage(R.id.iv_head, info.getPicurl());
                                                }
                                            };
                                            lv.setAdapter(adapter);
                                            // BOTH turns on pull-up only after a first page that
                                            // has rows, and page++ makes the next pull-up ask for
                                            // page 2.
                                            lv.setMode(PullToRefreshBase.Mode.BOTH);
                                            page++;
                                        } else {
                                            tv_no_data.setVisibility(View.VISIBLE);
                                        }
                                    }
                                } else {
                                    // On later pages, a null or empty content means the end.
                                    // Pull-up is turned off by switching to PULL_FROM_START until
                                    // a pull-down refresh whose first page has rows sets BOTH
                                    // again.
                                    if ("null".equals(jsonObject.getString("content"))) {
                                        showCustomToast("没有更多");
                                        lv.onRefreshComplete();
                                        lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                    } else {
                                        JSONArray jsonArray = jsonObject.getJSONArray("content");
                                        if (jsonArray.length() > 0) {
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject object = jsonArray.getJSONObject(i);
                                                LikeInfo info = new LikeInfo();
                                                info.setNickname(object.getString
                                                        ("customer_alias"));
                                                info.setPicurl(object.getString("customer_avatar"));
                                                info.setCustomer_id(object.getString("customer_id"));
                                                mList.add(info);
                                            }
                                            adapter.notifyDataSetChanged();
                                            page++;
                                        } else {
                                            showCustomToast("没有更多");
                                            lv.onRefreshComplete();
                                            lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                        }
                                    }
                                }
                            } else {
                                showCustomToast(jsonObject.getString("info"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed reply is treated like a network failure, so the user
                            // sees the same toast.
                            onFailure();
                        }
                        // Ends the refresh animation on every reply that reaches onSuccess,
                        // whichever branch ran.
                        lv.onRefreshComplete();
                    }

                    @Override
                    public void onFailure() {
                        showCustomToast(R.string.network_exception);
                        // Page is not advanced here, so the next pull-up retries the same page.
                        lv.onRefreshComplete();
                    }
                });
    }
}
