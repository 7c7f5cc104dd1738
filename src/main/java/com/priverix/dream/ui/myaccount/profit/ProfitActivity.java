/*
 * Shows either yesterday's or cumulative income for a logged-in user. The header is first filled
 * from intent extras, then getdata posts to my_income_list and replaces the header figures and the
 * list rows with the response. The isTotal extra, read in initEvent, picks both the titles and the
 * time_type request parameter, and a pull from the top reruns getdata. initView must run before
 * initEvent, because initEvent writes into the header views and sets the adapter on the list.
 */
package com.priverix.dream.ui.myaccount.profit;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvidor.dream.R;
import com.priverix.dream.SessionManager;
import com.priverix.dream.base.BaseActivity;
import com.priverix.dream.common.QHttpClient;
import com.priverix.dream.common.QUrl;
import com.priverix.dream.ui.MainActivity;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收益
 */
public class ProfitActivity extends BaseActivity{
	private TextView tv_profit,tv_num_yesterday_or_leiji,tv_total,tv_nodata;
	PullToRefreshListView listview;
	ProfitRecordAdapter recordAdapter;
	
	private boolean isTotal;
	String yesterday_shouyi;//昨日收益
	String leiji_shouyi;//累计收益
	String total_zichan;//总资产
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a login the screen goes to login and closes before any layout is set, so
		// initView and initEvent never run.
		if(!mSession.isLogin()){
			gotoLogin();
			finish();
		}else{
			setContentView(R.layout.activity_profit);
			initView();
			initEvent();
		}
	}

	@SuppressLint("InflateParams")
	@Override
	protected void initView(){
		listview = (PullToRefreshListView)findViewById(R.id.listview);
		tv_nodata = (TextView)findViewById(R.id.tv_nodata);
		// The header is inflated with no parent and added as a list header, so it scrolls together
		// with the income rows.
		View head_view = LayoutInflater.from(mContext).inflate(R.layout.activity_head_shouyi, null);
		tv_profit = (TextView)head_view.findViewById(R.id.tv_profit);
		tv_num_yesterday_or_leiji = (TextView)head_view.findViewById(R.id.tv_num_yesterday_or_leiji);
		tv_total = (TextView)head_view.findViewById(R.id.tv_total);
		listview.getRefreshableView().addHeaderView(head_view);
		// Only pulling down from the top refreshes, and each refresh reloads the whole list; there
		// is no load-more at the end.
		listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getdata();
			}
		});
	}
	
	@Override
	protected void initEvent(){
		// A missing extra defaults to false, which gives the yesterday view.
		isTotal = getIntent().getBooleanExtra("isTotal", false);
		yesterday_shouyi = getIntent().getStringExtra("yesterday_shouyi");
		leiji_shouyi = getIntent().getStringExtra("leiji_shouyi");
		total_zichan = getIntent().getStringExtra("total_zichan");
		if(isTotal){
			setTitle("累计收益");
			tv_profit.setText("累计收益（元）");
			tv_num_yesterday_or_leiji.setText(leiji_shouyi);
			tv_total.setText(total_zichan);
		}else{
			setTitle("昨日收益");
			tv_profit.setText("昨日收益（元）");
			tv_num_yesterday_or_leiji.setText(yesterday_shouyi);
			tv_total.setText(total_zichan);
		}
		recordAdapter = new ProfitRecordAdapter(mContext);
		listview.setAdapter(recordAdapter);
		getdata();
	}
	
	@SuppressLint("SimpleDateFormat")
	private void getdata() {
		// The no-data notice is hidden before each request so an earlier empty result does not
		// linger over fresh data.
		tv_nodata.setVisibility(View.GONE);
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -1);
		String params = null;
		if(isTotal){//累计收益
			// The two modes differ only in time_type: 4 for cumulative, 1 for yesterday.
			params = "income_type=0&see_type=3&time_type=4";
		}else{//昨日收益
			params = "income_type=0&see_type=3&time_type=1";//获取昨日数据
		}
		QHttpClient.PostConnection(mContext, QUrl.my_income_list, params, new QHttpClient.ConnectionHandler() {
			
			@Override
			public void onSuccess(Object object) {
				// The refresh indicator is stopped first on both success and failure, so it also
				// stops when parsing fails.
				listview.onRefreshComplete();
				try {
					JSONObject json = (JSONObject)object;
					if(json.getInt("is_success")==1){
						JSONObject json_income = json.getJSONObject("income");
						// The list may arrive as the string "null" or as an empty array; either
						// way the header keeps its previous values and the adapter is left
						// unchanged.
						if("null".equals(json_income.getString("list"))||json_income.getJSONArray("list").length()==0){
							tv_nodata.setVisibility(View.VISIBLE);
							return;
						}
						if(isTotal){
							tv_num_yesterday_or_leiji.setText(json_income.getString("all_income"));
						}else{
							tv_num_yesterday_or_leiji.setText(json_income.getString("all_income"));
						}
						tv_total.setText(json_income.getString("total_money"));
						JSONArray array = json_income.getJSONArray("list");
						ArrayList<Profit> listProfits = new ArrayList<Profit>();
						for(int i=0;i<array.length();i++){
							listProfits.add(new Profit(array.getJSONObject(i)));
						}
						// The rows replace the adapter's data together with the response's max and
						// min values.
						recordAdapter.setInfo(listProfits,json_income.getDouble("max"),json_income.getDouble("min"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// JSON errors fall through to the same toast as a network failure.
					onFailure();
				}
			}
			
			@Override
			public void onFailure() {
				listview.onRefreshComplete();
				showCustomToast(R.string.network_exception);
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// When opened with the is_ad extra, back stores pageIndex "0" in the session and opens
		// MainActivity instead of only closing.
		if(getIntent().getBooleanExtra("is_ad", false)){
			SessionManager.get(mContext).writeStringKV("pageIndex", "0");
			startActivity(MainActivity.class);
			finish();
		}else{
			finish();
		}
	}
	
}
