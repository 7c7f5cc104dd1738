/*
 * Shows either the fans list or the following list of the user given by the p_uid extra, chosen by
 * the flag extra, as a paged pull-to-refresh list. getData posts the list type, page and user id
 * to the talent endpoint. A page-1 reply builds a fresh adapter over mList; later pages append to
 * mList and notify. Each row's button posts an addattention request and then reloads from page 1
 * through refresh. Tapping a row opens that user's community page, or the viewer's own talent
 * page. onRestart reloads the list as well, and the back key can route to MainActivity when the ad
 * extra is set.
 */
package com.priverix.dream.ui.myaccount.fansandattention;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.priverix.dream.ui.community.CommunityDetailActivity;
import com.priverix.dream.ui.myaccount.showtalent.ShowTalentActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 粉丝和关注
 */
public class FansAndAttentionActivity extends BaseActivity {
    private PullToRefreshListView lv;
    private CommonAdapter<FansAndAttentionInfo> adapter;
    private List<FansAndAttentionInfo> mList;
    private int flag; //1表示显示粉丝列表，其他表示显示关注列表
    /**
     * Id of the user whose lists are shown, taken from the intent. If the extra is absent, string
     * concatenation sends it as "null".
     */
    String p_uid;
    int page = 1; //当前页码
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
        // The listeners are attached in initView, before any data arrives: pulling down reloads
        // from page 1, pulling up asks for the page held in page.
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

    }

    @Override
    protected void initEvent() {
        // With no extra, flag is 0, so the following list is shown.
        flag = getIntent().getIntExtra("flag", 0);
        p_uid = getIntent().getStringExtra("p_uid");
        setTitle(flag == 1 ? "粉丝列表" : "关注列表");

        mList = new ArrayList<>();
        getData();
    }

    /**
     * Called by pull-down, after a successful follow request, and from onRestart. Clearing and
     * notifying empties the rows on screen before the reply, and page 1 makes the reply rebuild
     * the adapter.
     */
    public void refresh() {
        mList.clear();
        if (adapter != null) adapter.notifyDataSetChanged();
        page = 1;
        getData();
    }

    private void getData() {
        // Each request first shows the list and hides the empty view. An empty first-page reply
        // switches them back.
        lv.setVisibility(View.VISIBLE);
        tv_no_data.setVisibility(View.GONE);
        StringBuilder sb = new StringBuilder();
        // For example, flag 1, page 2 and p_uid "42" give "type=fanslist&p=2&p_uid=42".
        sb.append("type=" + (flag == 1 ? "fanslist" : "attentionlist"));
        sb.append("&p=" + page);
        sb.append("&p_uid=" + p_uid);
        QHttpClient.PostConnection(this, QUrl.talent, sb.toString(),
                new QHttpClient.ConnectionHandler() {
                    @Override
                    public void onSuccess(Object object) {
                        dismissLoadingDialog();
                        lv.onRefreshComplete();
                        try {
                            JSONObject jsonObject = (JSONObject) object;
                            int status = jsonObject.getInt("status");
                            if (status == 1) {
                                if (page == 1) {
                                    // The server may send content as JSON null. getString returns
                                    // it as "null", which is caught here before getJSONArray would
                                    // throw on it.
                                    if ("null".equals(jsonObject.getString("content"))) {
                                        tv_no_data.setVisibility(View.VISIBLE);
                                        lv.setVisibility(View.GONE);
                                        tv_no_data.setText(flag == 1 ? "暂无粉丝" : "暂无关注");

                                    } else {
                                        JSONArray json = jsonObject.getJSONArray("content");
                                        if (json.length() > 0) {
                                            // Each array entry becomes one FansAndAttentionInfo.
                                            // Any missing key throws and ends the parse in
                                            // onFailure, keeping the rows added so far.
                                            for (int i = 0; i < json.length(); i++) {
                                                JSONObject jo = json.getJSONObject(i);
                                                FansAndAttentionInfo info = new FansAndAttentionInfo();
                                                info.setNickname(jo.getString("customer_alias"));
                                                info.setSubject(jo.getString("introduction"));
                                                info.setBackground(jo.getString("customer_avatar"));
                                                info.setIs_attention(jo.getInt("is_attention"));
                                                info.setUid(jo.getString("customer_id"));
                                                mList.add(info);
                                            }
                                            // Every first-page reply builds a new adapter over the
                                            // same mList. Later pages only notify this adapter,
                                            // and page only passes 1 after this point, so the
                                            // adapter exists by then.
                                            adapter = new CommonAdapter<FansAndAttentionInfo>(mContext, mList,
                                                    R.layout.item_fans_and_attention) {
                                                @Override
                                                protected void showView(ViewHolder holder, final FansAndAttentionInfo info) {
                                                    holder.displayImage(R.id.iv_background,
                                                            info.getBackground());
                                                    holder.setText(R.id.tv_nickname, info.getNickname());

                                                    // An empty introduction, or one sent as JSON null
                                                    // (read as "null"), shows the placeholder text
                                                    // instead.
                                                    if (info.getSubject().equals("") || info.getSubject().equals("null")) {
                                                        holder.setText(R.id.tv_subject, "暂无个人简介");
                                                    } else {
                                                        holder.setText(R.id.tv_subject, info.getSubject());
                                                    }
                                                    // is_attention 1 means the viewer already follows
                                                    // this user: the button offers unfollow on a grey
                                                    // background. Any other value offers follow on
                                                    // orange.
                                                    holder.setText(R.id.btn, info.getIs_attention() == 1 ? "取消关注" : "关  注");
                                                    //自己不显示关注按钮
                                                    if (!"null".equals(info.getUid()) && info.getUid().equals(Session.get(mContext).getUid())) {
                                                        holder.setVisibility(R.id.btn, View.GONE);
                                                    } else {
                                                        holder.setVisibility(R.id.btn, View.VISIBLE);
                                                    }
                                                    holder.setBackground(R.id.btn, info.getIs_attention() == 1 ? getResources().getDrawable(R.drawable.bg_gray2_corner) :
                                                            getResources().getDrawable(R.drawable.bg_orange_corner));
                                                    holder.setOnClickListener(R.id.btn, new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            // A logged-out viewer is sent to login and no
                                                            // request is made.
                                                            if (!mSession.isLogin()) {
                                                                gotoLogin();
                                                            } else {
                                                                // The same addattention request is sent whatever
                                                                // is_attention is. The row's new text and colour
                                                                // come only from the reload after a success.
                                                                QHttpClient.PostConnection(mContext, QUrl.talent,
                                                                        "type=addattention&p_uid=" + info.getUid(),
                                                                        new QHttpClient.ConnectionHandler() {
                                                                            @Override
                                                                            public void onSuccess(Object object) {
                                                                                try {
                                                                                    JSONObject jsonObject = (JSONObject) object;
                                                                                    int status = jsonObject.getInt("status");
                                                                                    if (status == 1) {
                                                                                        String msg = jsonObject.getString("info");
                                                                                        showCustomToast(msg);
                                                                                        // Reloads from page 1, so the button states reflect
                                                                                        // the server and pull-up is enabled again.
                                                                                        refresh();

                                                                                    } else {
                                                                                        // A non-1 status shows the server's message only
                                                                                        // when the reply contains one; otherwise nothing is
                                                                                        // shown.
                                                                                        if (jsonObject.has("info")) {
                                                                                            showCustomToast(jsonObject.getString("info"));
                                                                                        }
                                                                                    }
                                                                                } catch (JSONException e) {
                                                                                    e.printStackTrace();
                                                                                    // A parse error lands in this handler's empty
                                                                                    // onFailure, so no message appears and the list is
                                                                                    // not reloaded.
                                                                                    onFailure();
                                                                                }
                                                                            }

                                                                            @Override
                                                                            public void onFailure() {

                                                                            }
                                                                        }
                                                                );
                                                            }
                                                        }
                                                    });

                                                    holder.setOnClickListener(R.id.ll_root, new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            // Another user's row opens CommunityDetailActivity
                                                            // for that uid with is_show_talent false. The
                                                            // viewer's own row opens ShowTalentActivity with
                                                            // is_show_talent true and passes no uid.
                                                            if (!info.getUid().equals(mSession.getUid())) {
                                                                Intent intent = new Intent(mContext, CommunityDetailActivity.class);
                                                                intent.putExtra("is_show_talent", false);
                                                                intent.putExtra("uid", info.getUid());
                                                                mContext.startActivity(intent);
                                                            } else {
                                                                Intent intent = new Intent(mContext, ShowTalentActivity.class);
                                                                intent.putExtra("is_show_talent", true);
                                                                startActivity(intent);
                                                            }
                                                        }
                                                    });
                                                }
                                            };
                                            // BOTH enables pull-up for further pages. page moves
                                            // to 2, so the next pull-up requests the second page.
                                            lv.setAdapter(adapter);
                                            lv.setMode(PullToRefreshBase.Mode.BOTH);
                                            page++;
                                        } else {
                                            // An empty array on the first page shows the empty
                                            // view as a null content does.
                                            tv_no_data.setVisibility(View.VISIBLE);
                                            lv.setVisibility(View.GONE);
                                            tv_no_data.setText(flag == 1 ? "暂无粉丝" : "暂无关注");
                                        }
                                    }

                                } else {
                                    // On later pages, a null or empty content means the end was
                                    // reached. Pull-up is switched off until a refresh brings back
                                    // a non-empty first page.
                                    if ("null".equals(jsonObject.getString("content"))) {
                                        showCustomToast("没有更多");
                                        lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

                                    } else {
                                        JSONArray dataArr = jsonObject.getJSONArray("content");
                                        if (dataArr.length() > 0) {
                                            for (int i = 0; i < dataArr.length(); i++) {
                                                JSONObject jo = dataArr.getJSONObject(i);
                                                FansAndAttentionInfo info = new FansAndAttentionInfo();

                                                info.setNickname(jo.getString("customer_alias"));
                                                info.setSubject(jo.getString("introduction"));
                                                info.setBackground(jo.getString("customer_avatar"));
                                                info.setIs_attention(jo.getInt("is_attention"));
                                                info.setUid(jo.getString("customer_id"));
                                                mList.add(info);
                                            }
                                            // Appends in place: the existing adapter already wraps
                                            // mList, so notifying is enough. page then points at
                                            // the following page.
                                            adapter.notifyDataSetChanged();
                                            page++;
                                        } else {
                                            showCustomToast("没有更多");
                                            lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // JSON errors reuse the network-failure path, so the user sees the
                            // network exception toast. A non-1 status, by contrast, changes
                            // nothing but the refresh indicator.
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

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloading whenever the activity comes back to the foreground shows changes made in
        // screens opened from here, starting again at page 1.
        refresh();
    }

    @Override
    public void onBackPressed() {
        // When opened with the is_ad extra, back writes pageIndex "0" through SessionManager and
        // starts MainActivity before finishing. Otherwise it only finishes.
        if (getIntent().getBooleanExtra("is_ad", false)){
            SessionManager.get(mContext).writeStringKV("pageIndex","0");
            startActivity(MainActivity.class);
            finish();
        }else {
            finish();
        }
    }
}
