/*
 * Shows a paged list of message or reminder entries fetched from the server, and opens a matching
 * screen when an entry is tapped. onResume calls refresh, which empties the list, resets page to 1
 * and calls getData; pulling down does the same, and pulling up calls getData alone to load the
 * next page. getData posts the page and display mode, then appends the parsed MsgCenterInfo
 * entries to mList, which the lazily built adapter shares. The click listener picks a target by
 * the entry's type, and for types "11" and "6" it looks up the entry's info_type in map.
 */
package com.priverix.dream.ui.myaccount.msgcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvidor.dream.R;
import com.priverix.dream.Session;
import com.priverix.dream.SessionManager;
import com.priverix.dream.base.BaseActivity;
import com.priverix.dream.common.CommonAdapter;
import com.priverix.dream.common.QHttpClient;
import com.priverix.dream.common.QUrl;
import com.priverix.dream.common.ViewHolder;
import com.priverix.dream.ui.MainActivity;
import com.priverix.dream.ui.WebActivity;
import com.priverix.dream.ui.achievedream.AchieveDreamDetailActivity;
import com.priverix.dream.ui.community.CommunityDetailItemActivity;
import com.priverix.dream.ui.myaccount.achievedreammoney.AchieveDreamMoneyActivity;
import com.priverix.dream.ui.myaccount.fansandattention.FansAndAttentionActivity;
import com.priverix.dream.ui.myaccount.profit.ProfitActivity;
import com.priverix.dream.ui.myaccount.profit.TotalProfitActivity;
import com.priverix.dream.ui.myaccount.showtalent.ShowTalentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgCenterActivity extends BaseActivity {

    /**
     * Next page to request. refresh resets it to 1, and it advances only after a page returns at
     * least one entry, so an empty or failed page is requested again under the same number.
     */
    private int page = 1;
    private PullToRefreshListView lv;
    private List<MsgCenterInfo> mList;
    private CommonAdapter<MsgCenterInfo> adapter;
    /**
     * Maps an entry's info_type to the activity it opens, and is read only for types "11" and "6".
     * Several keys share MainActivity or ProfitActivity; the click listener tells them apart by
     * what it stores or puts in the intent.
     */
    private Map<String, Class<?>> map;
    private TextView tv_no_data;
    /**
     * Sent as the display parameter: 1 when the intent's isMsg extra is true (messages), 2
     * otherwise (reminders).
     */
    private int display = 0;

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

    }

    @Override
    protected void initEvent() {
        // isMsg defaults to false, so a launch without the extra shows reminders and keeps the
        // layout's own empty text.
        if (this.getIntent().getBooleanExtra("isMsg", false)) {
            setTitle("消息");
            tv_no_data.setText("暂无消息");
            display = 1;
        } else {
            setTitle("提醒");
            display = 2;
        }
        // mList must exist before onResume's refresh clears it. The adapter is still null here and
        // is attached in getData once the first page has entries.
        mList = new ArrayList<MsgCenterInfo>();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every lookup uses position - 1, so the code treats position 1 as mList index 0.
                if ("11".equals(mList.get(position - 1).type)) {
                    Intent intent = new Intent(mContext, map.get(mList.get(position - 1).info_type));
                    if ("homepage".equals(mList.get(position - 1).info_type)) {
                        // The four MainActivity keys differ only by the stored pageIndex (0 to 3),
                        // which MainActivity reads to select its page.
                        SessionManager.get(mContext).writeStringKV("pageIndex", "0");
                    } else if ("helpdream".equals(mList.get(position - 1).info_type)) {
                        SessionManager.get(mContext).writeStringKV("pageIndex", "1");
                    } else if ("dreamcommunity".equals(mList.get(position - 1).info_type)) {
                        SessionManager.get(mContext).writeStringKV("pageIndex", "2");
                    } else if ("myaccount".equals(mList.get(position - 1).info_type)) {
                        SessionManager.get(mContext).writeStringKV("pageIndex", "3");
                    } else if ("productdetail".equals(mList.get(position - 1).info_type)) {
                        // as for type "6", the entry's url carries the project's aid
                        intent.putExtra("aid", mList.get(position - 1).url);
                    } else if ("mytalent".equals(mList.get(position - 1).info_type) || "mydreammoney".equals(mList.get(position - 1).info_type)) {
                    } else if ("totalincome".equals(mList.get(position - 1).info_type)) {
                        // totalincome and yestodayincome both open ProfitActivity and differ only
                        // by this isTotal flag.
                        intent.putExtra("isTotal", true);
                    } else if ("yestodayincome".equals(mList.get(position - 1).info_type)) {
                        intent.putExtra("isTotal", false);
                    } else if ("totalassets".equals(mList.get(position - 1).info_type)) {

                    } else if ("fenslist".equals(mList.get(position - 1).info_type)) {
                        // Opens the fan list for the current user with flag 1, like the type "4"
                        // branch but without an aid.
                        intent.putExtra("flag", 1);
                        intent.putExtra("p_uid", mSession.getUid());
                    }
                    // Reached for every info_type in this branch, including mytalent, mydreammoney
                    // and totalassets, which add no extras.
                    startActivity(intent);
                } else if ("4".equals(mList.get(position - 1).type)) {
                    Intent intent = new Intent(mContext, FansAndAttentionActivity.class);
                    intent.putExtra("flag", 1);
                    intent.putExtra("p_uid", Session.get(mContext).getUid());
                    intent.putExtra("aid", mList.get(position - 1).url);
                    startActivity(intent);
                } else if ("6".equals(mList.get(position - 1).type)) {
                    Intent intent = new Intent(mContext, map.get(mList.get(position - 1).info_type));
                    intent.putExtra("aid", mList.get(position - 1).url);
                    startActivity(intent);
                } else if ("2".equals(mList.get(position - 1).type) || "3".equals(mList.get(position - 1).type)) {
                    Intent intent = new Intent(mContext, CommunityDetailItemActivity.class);
                    intent.putExtra("talent_id", mList.get(position - 1).talent_id);
                    startActivity(intent);
                } else {
                    // Any other type, including a null type when the JSON lacked the key, is
                    // treated as a web link, and the entry's url is loaded.
                    Intent intent = new Intent(mContext, WebActivity.class);
                    intent.putExtra("http_url", mList.get(position - 1).url);
                    startActivity(intent);
                }
            }
        });
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull down restarts from page 1. Pull up requests the current page value, which
                // already points past the last page loaded.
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
        refresh();
    }

    private void refresh() {
        mList.clear();
        // The adapter is null before the first successful load, hence the check. Notifying right
        // after clear stops the list from showing rows that are no longer in mList.
        if (adapter != null) adapter.notifyDataSetChanged();
        page = 1;
        getData();
    }

    private void getData() {
        showLoadingDialog("请稍候...");
        // The body is form-encoded; for page 2 of messages it reads type=list&p=2&display=1.
        QHttpClient.PostConnection(mContext, QUrl.message, "type=list&p=" + page + "&display=" + display, new QHttpClient.ConnectionHandler() {
            @Override
            public void onSuccess(Object object) {
                dismissLoadingDialog();
                // Both callbacks end the loading dialog and the pull gesture first, so the list is
                // released even when parsing fails.
                lv.onRefreshComplete();
                try {
                    JSONObject jsonObject = (JSONObject) object;
                    if (jsonObject.getInt("status") == 1) {
                        JSONArray array = jsonObject.getJSONArray("content");
                        for (int i = 0; i < array.length(); i++) {
                            // Entries are appended, so mList grows with each later page; refresh
                            // is the only place that empties it.
                            mList.add(MsgCenterInfo.get(array.getJSONObject(i)));
                        }
                        // Built once and bound to the same mList object, so later appends need
                        // only notifyDataSetChanged.
                        if (adapter == null) adapter = new CommonAdapter<MsgCenterInfo>(mContext, mList, R.layout.item_msg_center) {

                            @Override
                            protected void showView(ViewHolder holder, MsgCenterInfo data) {
                                holder.setText(R.id.tv_subject, data.huodongsubject);
                                holder.setText(R.id.tv_date, data.time);
                                holder.setText(R.id.tv_content, data.content);
                                holder.displayImage(R.id.iv_icon, data.icon);
                            }
                        };
                        if (page == 1) {
                            if (array.length() > 0) {
                                tv_no_data.setVisibility(View.GONE);
                                lv.setAdapter(adapter);
                                // Pull-up is enabled only after a non-empty first page. An empty
                                // later page switches back to pull-down only, so no further pages
                                // are requested.
                                lv.setMode(PullToRefreshBase.Mode.BOTH);
                                page++;
                            } else {
                                // An empty first page leaves page at 1 and shows the empty text,
                                // whose wording initEvent set for message mode.
                                findViewById(R.id.tv_no_data).setVisibility(View.VISIBLE);
                            }
                        } else if (array.length() > 0) {
                            adapter.notifyDataSetChanged();
                            page++;
                        } else {
                            lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            showCustomToast("已经到底了");
                        }
                    } else {
                        // Any status other than 1 shows the server's info text and leaves mList
                        // and page unchanged.
                        showCustomToast(jsonObject.getString("info"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply is reported like a network failure. Entries appended
                    // before the bad one stay in mList.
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
