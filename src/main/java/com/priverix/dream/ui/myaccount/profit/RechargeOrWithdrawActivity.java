/*
 * Collects an amount for a deposit or a withdrawal, chosen by the is_recharge extra. Before
 * building any request, it checks that a pay password is set. onClick validates the input and
 * queries query_is_set_pay_password with an MD5 key. next then builds deposit parameters directly
 * or, for a withdrawal, checks the balance and fetches a bank card first; doRechargeOrWithdraw
 * posts to the matching endpoint. An HTML response opens HtmlActivity and closes this screen, and
 * the can_reflect extra is both displayed and used as the withdrawal ceiling.
 */
package com.priverix.dream.ui.myaccount.profit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solvidor.dream.R;
import com.priverix.dream.base.BaseActivity;
import com.priverix.dream.common.QHttpClient;
import com.priverix.dream.common.QUrl;
import com.priverix.dream.common.Utils;
import com.priverix.dream.ui.CustomerPresenter;
import com.priverix.dream.ui.HtmlActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值或者提现输入页面（先判断是否设置了交易密码，未设置则跳转至设置交易密码页面，已设置则发起充值或提现请求）
 */
public class RechargeOrWithdrawActivity extends BaseActivity implements View.OnClickListener{
	private EditText et_money;
	private Button btn_recharge_or_withdraw;
	private boolean is_recharge;//true:充值，false:提现 
	/**
	 * Balance string from the caller; it is shown in both modes and, for withdrawals, parsed as
	 * the upper limit.
	 */
	private String can_reflect;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_or_withdraw);
		initView();
		initEvent();
	}
	
	@Override
	protected void initView() {
		et_money = (EditText)findViewById(R.id.et_money);
		btn_recharge_or_withdraw = (Button)findViewById(R.id.btn_recharge_or_withdraw);
	}
	
	@Override
	protected void initEvent() {
		// Defaults to false, so a missing extra gives the withdrawal form.
		is_recharge = getIntent().getBooleanExtra("is_recharge", false);
		can_reflect = getIntent().getStringExtra("can_reflect");
		if(is_recharge){
			setTitle("充值");
			((TextView)findViewById(R.id.tv_name_title)).setText("充值账户");
			((TextView)findViewById(R.id.tv_name)).setText(this.mSession.getUsername());
			((TextView)findViewById(R.id.tv_remain_money_title)).setText("账户余额");
			((TextView)findViewById(R.id.tv_remain_money)).setText(can_reflect);
			((TextView)findViewById(R.id.tv_money_title)).setText("充值金额");
			btn_recharge_or_withdraw.setText("立即充值");
		}else{
			// The withdrawal form shows the real name passed in the caller's name extra instead of
			// the session username.
			setTitle("提现");
			((TextView)findViewById(R.id.tv_name_title)).setText("真实姓名");
			((TextView)findViewById(R.id.tv_name)).setText(getIntent().getStringExtra("name"));
			((TextView)findViewById(R.id.tv_remain_money_title)).setText("可用余额");
			((TextView)findViewById(R.id.tv_remain_money)).setText(can_reflect);
			((TextView)findViewById(R.id.tv_money_title)).setText("提现金额");
			btn_recharge_or_withdraw.setText("立即提现");
		}
		btn_recharge_or_withdraw.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_recharge_or_withdraw:
			final String money = et_money.getText().toString().trim();
			// The empty check comes first so the numeric parse below never sees an empty string.
			if(money.equals("")){
				showCustomToast("请输入金额");
				return;
			}else if(Double.parseDouble(Utils.getPrice4(money))<=0){
				showCustomToast("输入的金额必须大于0.00元");
				return;
			}
			Utils.E("mSession.getbIdentity_id()------"+mSession.getbIdentity_id());
			
			final String identity_id = mSession.getbIdentity_id();
			StringBuilder param_is_set_pay_password = new StringBuilder();
			// The key is the MD5 of the service name, the identity id and a fixed suffix; next
			// builds the same pattern for query_bank_card.
			String toKey_pay_password = "query_is_set_pay_password"+identity_id+"YOUR_SINA_KEY";
			param_is_set_pay_password.append("service=query_is_set_pay_password");
			param_is_set_pay_password.append("&identity_id="+mSession.getbIdentity_id());
			param_is_set_pay_password.append("&key="+Utils.getMD5(toKey_pay_password));
			CustomerPresenter.UserManage(mContext, QUrl.query_is_set_pay_password, param_is_set_pay_password.toString(), new CustomerPresenter.MemberRequest() {
				
				@Override
				public void onSuccess(int info, String message, String msg, String responseStr) {
					// Only info 1 with message Y or N leads anywhere; any other reply ends
					// silently with no toast.
					if(info == 1){
						if(message.equals("Y")){//已设置交易密码
							next();
						}else if(message.equals("N")){//未设置交易密码
							set_pay_password();
						}
					}
				}

				private void next() {
					if(is_recharge){
						// A deposit is only built when getIs_sina returns 1; otherwise pressing
						// the button has no further effect.
						if(mSession.getIs_sina() == 1){
							StringBuilder builder = new StringBuilder();
							builder.append("identity_id="+mSession.getbIdentity_id());
							builder.append("&amount="+Utils.getPrice4(money));
							builder.append("&user_fee="+"1.00");
							builder.append("&payer_ip="+Utils.getDeviceIP(mContext));
							// pay_method joins online_bank, the formatted amount and a channel
							// descriptor with ^ separators.
							builder.append("&pay_method=online_bank^"+Utils.getPrice4(money)+"^SINAPAY,DEBIT,C");
							doRechargeOrWithdraw(builder);
						}
					}else{
						// This compares the raw input, not the getPrice4 form: with can_reflect
						// "50.00", an input of 60 is refused here.
						if(Double.parseDouble(money) > Double.parseDouble(can_reflect)){
							showCustomToast("提现的金额不可以大于可用余额");
						}else{
							if(mSession.getIs_sina() == 1){
								String identity_id = mSession.getbIdentity_id();
								// The extend_param text inside the key must match the value
								// appended as extend_param below, or the digest would not cover
								// what is sent.
								String toKey = "query_bank_card"+identity_id+"test^true|notify_type^sync"+"YOUR_SINA_KEY";
								StringBuilder builder = new StringBuilder();
								builder.append("service=query_bank_card");
								builder.append("&identity_id="+mSession.getbIdentity_id());
								builder.append("&extend_param=test^true|notify_type^sync");
								builder.append("&key="+Utils.getMD5(toKey));
								QHttpClient.PostConnection(mContext, QUrl.query_bank_card, builder.toString(), new QHttpClient.ConnectionHandler() {
									
									@Override
									public void onSuccess(Object object) {
										try {
											JSONObject json = (JSONObject)object;
											// A missing or null card_list stops the withdrawal
											// silently.
											if(json.has("card_list") && !json.isNull("card_list")){
												StringBuilder builder = new StringBuilder();
												builder.append("identity_id="+mSession.getbIdentity_id());
												builder.append("&amount="+Utils.getPrice4(money));
												// Only the first ^-separated field of card_list is
												// sent as card_id; "abc^x^y" gives "abc".
												builder.append("&card_id="+json.getString("card_list").split("\\^")[0]);
												builder.append("&withdraw_mode="+"CASHDESK");
												builder.append("&payto_type="+"GENERAL");
												builder.append("&payer_ip="+Utils.getDeviceIP(mContext));
												doRechargeOrWithdraw(builder);
											}
										} catch (JSONException e) {
											e.printStackTrace();
											// JSON errors reuse the network failure toast.
											onFailure();
										}
									}
									
									@Override
									public void onFailure() {
										showCustomToast(R.string.network_exception);
									}
								});
							}
						}
					}
				}

				@Override
				public void onFailure(int info) {
					showCustomToast(info);
				}
			});
			break;
		default:
			break;
		}
	}
	/**
	 * 充值或者提现请求
	 * @param builder URL拼接信息
	 */
	private void doRechargeOrWithdraw(StringBuilder builder) {
		// The loading dialog is dismissed in both callbacks below.
		showLoadingDialog("请稍候...");
		String action = "";
		if(is_recharge){//充值
			action = QUrl.create_hosting_deposit;
		}else{//提现
			action = QUrl.create_hosting_withdraw;
		}
		CustomerPresenter.OrderManage(mContext, action, builder.toString(), new CustomerPresenter.OrderRequest() {
			
			@Override
			public void onSuccess(int info, Object message) {
				dismissLoadingDialog();
				// Any info value other than 1 or 2 only closes the dialog.
				if(info == 1){//错误信息
					showCustomToast((String)message);
				}else if(info == 2){//网页信息
					Intent intent = new Intent(mContext, HtmlActivity.class);
					intent.putExtra("html", (String)message);
					startActivity(intent);
					// Finishing here means that going back from the web page skips this form.
					finish();
				}
			}
			
			@Override
			public void onFailure(int info) {
				dismissLoadingDialog();
				showCustomToast(info);
			}
		});
	}
	
}
