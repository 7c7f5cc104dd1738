/*
 * Shows the feed of posts from followed users in a pull-to-refresh list that loads more pages on
 * demand, and only for a logged-in session. onResume and the adapter's refresh callback both go to
 * onRefresh, which clears the collected items, resets page to 1 and calls getData. onLoadMore
 * calls getData with the current page. Each successful page is appended to mList, the whole list
 * is handed to the adapter, and page then advances. When logged out, the list is replaced by a
 * prompt with a login link.
 */
package com.priverix.dream.ui.community.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvidor.dream.R;
import com.priverix.dream.Session;
import com.priverix.dream.base.BaseFragment;
import com.priverix.dream.ui.DreamPresenter;
import com.priverix.dream.ui.community.CommunityAdapter;
import com.priverix.dream.ui.community.CommunityDetailActivity;
import com.priverix.dream.ui.community.CommunityInfo;
import com.priverix.dream.ui.login.LoginActivity;
import com.priverix.dream.ui.myaccount.showtalent.ShowTalentActivity;
import com.priverix.dream.ui.pla.lib.internal.PLA_AdapterView;
import com.priverix.dream.ui.waterfall.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AttentionFragment extends BaseFragment implements XListView.IXListViewListener{

    /**
     * tv_no_data carries two different messages, the empty-feed text and the logged-out text, so
     * getData sets its text on every call.
     */
    private TextView tv_no_data,tv_login;

    /**
     * Next page number to request. It starts at 1, goes back to 1 on refresh, and rises only after
     * a page that returned at least one item.
     */
    private int page = 1;
    private XListView gv;
    /**
     * Holds every item loaded since the last refresh, in arrival order. It is created in
     * initEvent, so onRefresh and getData need init to have run first.
     */
    private List<CommunityInfo> mList;
    private CommunityAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_community, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void init() {
        gv = (XListView) findViewById(R.id.gv);
        tv_no_data = (TextView) findViewById(R.id.tv_no_data);
        tv_login = (TextView) findViewById(R.id.tv_login);
        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, LoginActivity.class);
                // When the user comes back from the login screen, onResume runs onRefresh, so
                // getData checks the login state again.
                intent.putExtra("is_return", true);
                mContext.startActivity(intent);
            }
        });
        // The adapter can ask for a full reload through this callback. It goes through onRefresh
        // so that the list and the page counter are reset together.
        adapter = new CommunityAdapter(mContext, new CommunityAdapter.RefreshListener() {
            @Override
            public void refresh() {
                onRefresh();
            }
        });
        gv.setAdapter(adapter);
        initEvent();
    }

    private void initEvent() {
        mList = new ArrayList<>();
        gv.setPullLoadEnable(true);
        gv.setAdapter(adapter);
        gv.setXListViewListener(this);
        gv.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
                CommunityInfo info = (CommunityInfo) parent.getAdapter().getItem(position);
                // A post by the current user opens that user's talent screen without any ids. Any
                // other post opens the detail screen with the author's uid and talent_id.
                if (!info.uid.equals(mSession.getUid())) {
                    Intent intent = new Intent(mContext,CommunityDetailActivity.class);
                    intent.putExtra("is_show_talent",false);
                    intent.putExtra("uid",info.uid);
                    intent.putExtra("talent_id",info.talent_id);
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext,ShowTalentActivity.class);
                    intent.putExtra("is_show_talent",true);
                    startActivity(intent);
                }
            }
        });
    }

    private void onComplete() {
        // Both stops are called because getData serves both pull-to-refresh and load-more, and the
        // callback cannot tell which one started the request.
        gv.stopRefresh();
        gv.stopLoadMore();
        gv.setRefreshTime("刚刚");
    }

    private void getData() {
        // Before each request the views are put back into the list-showing state, and the branches
        // below show the prompt again when needed.
        tv_no_data.setText("暂时还没动态,去关注别人吧!");
        gv.setVisibility(View.VISIBLE);
        tv_no_data.setVisibility(View.GONE);
        tv_login.setVisibility(View.GONE);
        if (Session.get(mContext).isLogin()) {
            showLoadingDialog("请稍候...");
            // The query names the feed and the page, for example "attention&p=2" for the second
            // page.
            DreamPresenter.community(mContext, "attention&p=" + page, new DreamPresenter.CommunityRequest() {
                @Override
                public void onSuccess(int code, Object object) {
                    dismissLoadingDialog();
                    onComplete();
                    // Only code 1 is read as data. Any other code just ends the loading state and
                    // leaves the list as it was.
                    if (code == 1) {
                        try {
                            if (page == 1) {
                                // On the first page a JSON null body is treated as an empty feed,
                                // so the list is hidden and the empty prompt is shown.
                                if (object.toString().equals("null")) {
                                    tv_no_data.setVisibility(View.VISIBLE);
                                    gv.setVisibility(View.GONE);
                                    dismissLoadingDialog();
                                    return;
                                }
                                JSONArray array = (JSONArray) object;
                                // Example: a refresh sets page to 1. A first page of 10 items
                                // fills mList with 10 and page becomes 2. A second page of 5 then
                                // hands all 15 to the adapter, and page becomes 3.
                                if (array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        mList.add(CommunityInfo.get(array.getJSONObject(i)));
                                    }
                                    adapter.add(mList);
                                    page++;
                                } else {
                                    adapter.add(mList); // mList is empty: the old cards go
                                    tv_no_data.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // On later pages, a null body and an empty array both mean the end
                                // was reached. page is not advanced, so the next load-more asks
                                // for the same page again.
                                if (object.toString().equals("null")) {
                                    showCustomToast("已经到底了");
                                    dismissLoadingDialog();
                                    return;
                                }
                                JSONArray array = (JSONArray) object;
                                if (array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        mList.add(CommunityInfo.get(array.getJSONObject(i)));
                                    }
                                    adapter.add(mList);
                                    page++;
                                } else {
                                    showCustomToast("已经到底了");
                                }
                            }
                        } catch (JSONException e) {
                            // If parsing fails partway through, the items already added stay in
                            // mList, but the adapter only receives them with a later successful
                            // response.
                            e.printStackTrace();
                        }
                    }
                    dismissLoadingDialog();
                }

                @Override
                public void onFailure(int info) {
                    // A failure gets the same cleanup as a success, and the int from the presenter
                    // is passed straight to showCustomToast.
                    dismissLoadingDialog();
                    onComplete();
                    showCustomToast(info);
                }
            });
        } else {
            // When logged out, no request is made: the prompt text is switched and the login link
            // is shown. onComplete still runs so that a pull gesture that led to this call is
            // closed.
            tv_no_data.setText("您还没有登录,请先登录!");
            tv_no_data.setVisibility(View.VISIBLE);
            tv_login.setVisibility(View.VISIBLE);
            onComplete();
            dismissLoadingDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume keeps the feed current after the user returns from the detail,
        // talent or login screens.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        mList.clear();
        page = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        // Load-more keeps both mList and page, so the next page is appended to what is already
        // shown.
        getData();
    }

}
