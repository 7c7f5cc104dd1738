/*
 * Shows the user's asset summary and starts a deposit or withdrawal. Every onResume reloads the
 * figures from my_income_list, so returning from the form refreshes them, and the parsed
 * withdrawable amount is kept in can_reflect. recharge_or_withdraw opens a chooser, then checks
 * real-name verification through personverify. If verified, it starts RechargeOrWithdrawActivity
 * with can_reflect; if not, it offers RealNameAuthActivity.
 */
package com.priverix.dream.ui.myaccount.profit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solvidor.dream.R;
import com.priverix.dream.SessionManager;
import com.priverix.dream.base.BaseActivity;
import com.priverix.dream.common.QHttpClient;
import com.priverix.dream.common.QUrl;
import com.priverix.dream.common.Utils;
import com.priverix.dream.common.util.DialogUtil;
import com.priverix.dream.ui.MainActivity;
import com.priverix.dream.ui.myaccount.RealNameAuthActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 总资产
 */
public class TotalProfitActivity extends BaseActivity {
	/**
	 * Stays null until the first successful load; that value is what the form receives as its
	 * can_reflect extra.
	 */
	private String can_reflect; // 可提现金额
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!mSession.isLogin()) {
			gotoLogin();
			finish();
		} else {
			setContentView(R.layout.activity_total_profit);
			initView();
			initEvent();
		}
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initEvent() {
		setTitle("总资产");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here rather than in onCreate refreshes the totals each time the screen comes
		// back, for example after a deposit page.
		getdata();
	}

	/**
	 * 获取数据
	 */
	private void getdata() {
		showLoadingDialog("请稍候...");
		// Same endpoint as ProfitActivity, but with see_type=5, which returns the summary fields
		// read below.
		QHttpClient.PostConnection(mContext, QUrl.my_income_list, "income_type=0&see_type=5&time_type=1", new QHttpClient.ConnectionHandler() {

			@Override
			public void onSuccess(Object object) {
				dismissLoadingDialog();
				try {
					JSONObject json = (JSONObject) object;
					if (json.getInt("is_success") == 1) {
						((TextView) findViewById(R.id.tv_total_zichan)).setText(!"null".equals(json.getString("total_money")) ? Utils.getPrice2(json.getDouble("total_money")) : "0.00");
						((TextView) findViewById(R.id.tv_shouyi)).setText(!"null".equals(json.getString("profit")) ? Utils.getPrice2(json.getDouble("profit")) : "0.00");
						((TextView) findViewById(R.id.tv_benjin)).setText(!"null".equals(json.getString("principal")) ? Utils.getPrice2(json.getDouble("principal")) : "0.00");
						// Each field shows "0.00" when the server sends the string "null", and
						// otherwise its Utils.getPrice2 form; can_reflect also keeps this form for
						// the form screen.
						can_reflect = json.getString("can_reflect").equals("null") ? "0.00" : Utils.getPrice2(json.getDouble("can_reflect"));
						((TextView) findViewById(R.id.tv_keyong)).setText(can_reflect);
						((TextView) findViewById(R.id.tv_quxian)).setText(!"null".equals(json.getString("tixian")) ? Utils.getPrice2(json.getDouble("tixian")) : "0.00");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// The failure path closes the loading dialog and shows the network toast.
					onFailure();
				}
			}

			@Override
			public void onFailure() {
				dismissLoadingDialog();
				showCustomToast(R.string.network_exception);
			}

		});
	}
	
	
	/**
	 * 充值或者提现
	 */
	public void recharge_or_withdraw(View v){
		// Both chooser buttons go through check_info; only the flag differs, true for a deposit
		// and false for a withdrawal.
		DialogUtil.showRechargeOrWithdraw(mContext, new DialogUtil.OnMoneyListener() {
			
			@Override
			public void onWithdraw() {
				check_info(false);
			}
			
			@Override
			public void onRecharge() {
				check_info(true);
			}

			/**
			 * 充值或提现前检查是否实名认证
			 */
			private void check_info(final boolean is_recharge) {
				QHttpClient.PostConnection(mContext, QUrl.personverify, "type=check", new QHttpClient.ConnectionHandler() {
					
					@Override
					public void onSuccess(Object object) {
						try {
							JSONObject json = (JSONObject) object;
							if (json.getInt("status") == 1) {//已实名认证
								Intent intent = new Intent(mContext,RechargeOrWithdrawActivity.class);
								intent.putExtra("is_recharge", is_recharge);
								intent.putExtra("can_reflect", can_reflect);
								// The real name from info is only read for a withdrawal, whose
								// form displays it.
								if (!is_recharge) {
									intent.putExtra("name", json.getJSONObject("info").getString("name"));
								}
								startActivity(intent);
							}else{//未实名认证
								// Without verification, confirming the dialog opens
								// RealNameAuthActivity with auth set to "未认证"; cancelling does
								// nothing.
								DialogUtil.showChooseDialog(mContext, "您还没有实名认证，请前往实名认证", "取消", "确定", new DialogUtil.OnAlertListener() {

									@Override
									public void onAlert() {
										Intent intent = new Intent(mContext, RealNameAuthActivity.class);
										intent.putExtra("auth", "未认证");
										mContext.startActivity(intent);
									}
								});
								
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
		});
	}
	
	
	
	@Override
	public void onBackPressed() {
		// Same back behaviour as ProfitActivity: with the is_ad extra, pageIndex is set to "0" and
		// MainActivity opens.
		if (getIntent().getBooleanExtra("is_ad", false)) {
			SessionManager.get(mContext).writeStringKV("pageIndex", "0");
			startActivity(MainActivity.class);
			finish();
		} else {
			finish();
		}
	}
}
