/*
 * Shows the community feed requested with the "hot" query in a pull-to-refresh list that loads
 * more pages on demand, with no login check. onResume and the adapter's refresh callback both go
 * to onRefresh, which resets the list and the page before calling getData. onLoadMore calls
 * getData with the current page. Successful pages are appended to mList. The adapter is created on
 * the first array response and receives the whole list each time.
 */
package com.priverix.dream.ui.community.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvidor.dream.R;
import com.priverix.dream.base.BaseFragment;
import com.priverix.dream.ui.DreamPresenter;
import com.priverix.dream.ui.community.CommunityAdapter;
import com.priverix.dream.ui.community.CommunityDetailActivity;
import com.priverix.dream.ui.community.CommunityInfo;
import com.priverix.dream.ui.myaccount.showtalent.ShowTalentActivity;
import com.priverix.dream.ui.pla.lib.internal.PLA_AdapterView;
import com.priverix.dream.ui.waterfall.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class HotFragment extends BaseFragment implements XListView.IXListViewListener {

    private TextView tv_no_data;
    /**
     * Page to request next. onRefresh resets it to 1, and it rises only after a response that
     * carried at least one item.
     */
    private int page = 1;
    private XListView gv;
    private List<CommunityInfo> mList;
    /**
     * Stays null until the first JSON array response reaches getData's callback.
     */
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
        initEvent();
    }

    private void initEvent() {
        mList = new ArrayList<>();
        gv.setPullLoadEnable(true);
        // adapter is still null at this point. The list gets its adapter in getData once the first
        // page returns items.
        gv.setAdapter(adapter);
        gv.setXListViewListener(this);
        gv.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
                CommunityInfo info = (CommunityInfo) parent.getAdapter().getItem(position);
                // Own posts open the talent screen. Other posts open the detail screen with the
                // author's uid and talent_id.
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
        // A single helper ends both pull gestures because the same response path serves refresh
        // and load-more.
        gv.stopRefresh();
        gv.stopLoadMore();
        gv.setRefreshTime("刚刚");
    }

    private void getData() {
        tv_no_data.setVisibility(View.GONE);
        showLoadingDialog("请稍候...");
        // The feed query carries the page, for example "hot&p=1" right after a refresh.
        DreamPresenter.community(mContext, "hot&p=" + page, new DreamPresenter.CommunityRequest() {
            @Override
            public void onSuccess(int code, Object object) {
                dismissLoadingDialog();
                onComplete();
                // Any code other than 1 only ends the loading state.
                if (code == 1) {
                    try {
                        // A JSON null body changes nothing: tv_no_data stays hidden and page keeps
                        // its value.
                        if (object.toString().equals("null")) {
                            return;
                        }
                        // A body that is not a JSON array is ignored without any message.
                        if (object instanceof JSONArray) {
                            JSONArray array = (JSONArray) object;
                            for (int i = 0; i < array.length(); i++) {
                                mList.add(CommunityInfo.get(array.getJSONObject(i)));
                            }
                            // The adapter is built once and given all of mList on every response.
                            // The view therefore shows everything loaded since the last refresh.
                            if (adapter == null) {
                                adapter = new CommunityAdapter(mContext, new CommunityAdapter.RefreshListener() {
                                    @Override
                                    public void refresh() {
                                        onRefresh();
                                    }
                                });
                            }
                            // Only the first page attaches the adapter to the list, and later
                            // pages update that same adapter. Example: 20 items on page 1 and then
                            // 20 on page 2 leave 40 in mList, with page at 3.
                            if (page == 1) {
                                if (array.length() > 0) {
                                    adapter.add(mList);
                                    gv.setAdapter(adapter);
                                    page++;
                                } else {
                                    adapter.add(mList); // mList is empty: the old cards go
                                    tv_no_data.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (array.length() > 0) {
                                    adapter.add(mList);
                                    page++;
                                } else {
                                    // page is not increased, so another load-more asks for the
                                    // same page again.
                                    showCustomToast("已经到底了");
                                }
                            }
                        }

                    } catch (JSONException e) {
                        // Items parsed before the failure stay in mList but do not reach the
                        // adapter until a later response.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int info) {
                dismissLoadingDialog();
                onComplete();
                showCustomToast(info);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads the feed from page 1.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Clearing mList before the fetch matters, because each response refills the adapter from
        // the whole list.
        mList.clear();
        page = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        // Keeps mList and page, so the next page is appended to the loaded items.
        getData();
    }
}
