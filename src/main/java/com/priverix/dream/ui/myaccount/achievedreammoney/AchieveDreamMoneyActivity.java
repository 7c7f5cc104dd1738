/*
 * Shows the logged-in user's repayment plan and lets them select bills and submit a repayment.
 * `getData` posts to `repaymentPlan` and fills the header totals. It then builds `mList` and a new
 * `AchieveDreamMoneyAdapter`, whose `RefreshListener` reports the checked amount and count back
 * into `daiHuanMoney`, `daiHuanNum` and `is_check`. The select-all icon drives
 * `adapter.setAllCheck`. Submit needs at least one checked bill and then runs a chain of requests:
 * real-name check, withhold-authority query, then either `create_trade` or the withholding setup
 * in `showChooseDialog`. `initView` must run before `initEvent`, because `initEvent` uses the
 * views and `mList` that `initView` creates.
 */
package com.priverix.dream.ui.myaccount.achievedreammoney;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvidor.dream.R;
import com.priverix.dream.SessionManager;
import com.priverix.dream.base.BaseActivity;
import com.priverix.dream.common.QHttpClient;
import com.priverix.dream.common.QUrl;
import com.priverix.dream.common.Utils;
import com.priverix.dream.common.util.DialogUtil;
import com.priverix.dream.ui.CustomerPresenter;
import com.priverix.dream.ui.HtmlActivity;
import com.priverix.dream.ui.MainActivity;
import com.priverix.dream.ui.WebActivity;
import com.priverix.dream.ui.myaccount.RealNameAuthActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的圆梦金
 *
 */
public class AchieveDreamMoneyActivity extends BaseActivity {

	private View head ;
	
	private ListView lv;
	
	private View line; 
	
	private TextView tv_no_data, tv_fee, tv_daiyuan_money, tv_submit;
	
	private ImageView iv_check;

	private int all_daiHuanNum = 0 ;// 可委托待还的数量
	private int daiHuanNum = 0 ;// 已勾选待还的数量
	
	double all_daiHuanMoney = 0;// 可委托待还的总额度 
	double daiHuanMoney = 0;// 已勾选待还的总额度 
	
	/**
	 * Stays null until a load returns a non-empty list, which is why the select-all click tests it
	 * for null first.
	 */
	private AchieveDreamMoneyAdapter adapter;

	/**
	 * The adapter is handed this same list object, so clearing it in `getData` also empties the
	 * adapter's rows.
	 */
	private List<AchieveDreamMoneyInfo> mList;
	
	private boolean is_check = false ;// 是否全选
	double sumMoney = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When not logged in, no layout is set and `initView` never runs, so the activity has to
		// finish here.
		if (!mSession.isLogin()) {
			gotoLogin();
			finish();
		} else {
			setContentView(R.layout.activity_achieve_dream_money);
			initView();
			initEvent();
		}
	}

	@Override
	protected void initView() {
		// The header is inflated without a parent and added to the list here, before `getData`
		// later sets the adapter.
		head = View.inflate(mContext, R.layout.head_activity_achieve_dream_money, null) ;
		lv = (ListView) findViewById(R.id.lv) ;
		lv.addHeaderView(head) ;
		line = findViewById(R.id.line) ;
		tv_no_data = (TextView) findViewById(R.id.tv_no_data) ;
		
		// The fee label lives in the header layout, so it is looked up on `head`; the other header
		// fields are looked up there inside `getData`.
		tv_fee = (TextView) head.findViewById(R.id.tv_fee) ;
		
		tv_daiyuan_money = (TextView) findViewById(R.id.tv_daiyuan_money) ;
		tv_submit = (TextView) findViewById(R.id.tv_submit) ;
		
		iv_check = (ImageView) findViewById(R.id.iv_check) ;
		
		mList = new ArrayList<AchieveDreamMoneyInfo>() ;
		
	}

	@Override
	protected void initEvent() {
		setTitle("我的圆梦金");

		// Toggles the local flag and icon, then `setAllCheck` calls back into `check()`, which
		// sets `is_check` and the icon again from the reported count. For example, with 3 payable
		// bills, selecting all reports 3, 3 equals `all_daiHuanNum`, and `is_check` stays true.
		iv_check.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (adapter == null || adapter.getCount() == 0) {
					showCustomToast("您暂无需要还款的账单");
				}else {
					if (is_check) {
						iv_check.setImageResource(R.drawable.icon_unchecked_2);
					}else
						iv_check.setImageResource(R.drawable.icon_checked_2);
					is_check = !is_check;
					adapter.setAllCheck(is_check) ;
				}
			}
		});
		
		tv_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// `daiHuanNum` changes only through the adapter's `check()` callback, so it is 0
				// until the user ticks something.
				if (daiHuanNum > 0) {
					// Only a session `is_sina` value of 1 continues; any other value makes the
					// click do nothing.
					if (mSession.getIs_sina() == 1) {
						//检查是否实名认证
						QHttpClient.PostConnection(mContext, QUrl.personverify, "type=check",
								new QHttpClient.ConnectionHandler() {

							@Override
							public void onSuccess(Object object) {
								try {
									JSONObject json = (JSONObject) object ;
									int status = json.getInt("status") ;
									// The `key` parameter is an MD5 over the same parameter values
									// joined in order. Editing any parameter above means editing
									// the hashed string to match.
									if (status == 1) {//已实名认证
										String identity_id = mSession.getbIdentity_id();// 获取当前用户id
										StringBuilder param1 = new StringBuilder();
										param1.append("service=query_withhold_authority");
										param1.append("&identity_id=" + mSession.getbIdentity_id());
										param1.append("&auth_type=ALL");
										param1.append("&is_detail_disp=Y");
										param1.append("&extend_param=test^true|notify_type^sync");
										StringBuilder string = new StringBuilder("&key=");
										String key_ = Utils
												.getMD5("query_withhold_authority"+ identity_id+ "ALLYtest^true|notify_type^syncYOUR_SIGN_KEY");
										string.append(key_);
										param1.append(string.toString());
										CustomerPresenter.UserManage(mContext, QUrl.query_withhold_authority, param1.toString(),
												new CustomerPresenter.MemberRequest() {

											@Override
											public void onSuccess(int status, String ps,
													String identity_id, String extend_param) {
												// "Y" means withholding is already authorised and a
												// trade is created; "N" offers the setup dialog; any
												// other value is ignored.
												if (ps.equals("Y")) {
													QHttpClient.PostConnection(mContext, QUrl.create_trade, "pay_title=HK14677040531", new QHttpClient.ConnectionHandler() {
														
														@Override
														public void onSuccess(Object object) {
															
														}
														
														@Override
														public void onFailure() {
															showCustomToast(R.string.network_exception);
														}
														
													}) ;
													
												}else if (ps.equals("N")) {
													showChooseDialog() ;
												}
											}
											
											@Override
											public void onFailure(int errorcode) {
												showCustomToast(errorcode);
											}
										});
										
										
									}else {
										//未实名认证
										 DialogUtil.showChooseDialog(mContext, "您还没有实名认证，请前往实名认证", "取消", "确定", new DialogUtil.OnAlertListener() {
												
												@Override
												public void onAlert() {
													// Confirming the dialog opens real-name verification
													// with the "未认证" marker in the `auth` extra.
													Intent intent = new Intent(mContext, RealNameAuthActivity.class) ;
													intent.putExtra("auth", "未认证") ;
													mContext.startActivity(intent) ;
												}
											});
										
									}
								} catch (JSONException e) {
									e.printStackTrace();
									// A malformed response is reported with the same network-error
									// toast as a failed request.
									onFailure() ;
								}
							}
							
							@Override
							public void onFailure() {
								showCustomToast(R.string.network_exception);
							}
						}) ;
					
					} 
					
				}else {
					showCustomToast("至少选择一个项目");
				}
			}
		});
		getData() ;
	}
	
	/**
	 * Reloads the plan from scratch: it resets counters and the list, restores default visibility,
	 * shows a loading dialog and posts with an empty body.
	 */
	private void getData() {
		// These totals accumulate inside the parse loop, so they must be zeroed or a second load
		// would add to the old sums.
		all_daiHuanNum = 0 ;
		all_daiHuanMoney = 0 ;
		mList.clear();
		tv_no_data.setVisibility(View.GONE) ;
		line.setVisibility(View.GONE) ;
		lv.setVisibility(View.VISIBLE) ;
		showLoadingDialog("请稍候...");
		QHttpClient.PostConnection(mContext, QUrl.repaymentPlan,  ""
				 ,
				new QHttpClient.ConnectionHandler() {

					@Override
					public void onSuccess(Object object) {
						// The loading dialog is dismissed first on every path, including the
						// parse-error path that calls `onFailure`.
						dismissLoadingDialog();
						try {
							JSONObject json = (JSONObject) object;
							int status = json.getInt("status");
							// Any status other than 1 leaves the screen in its reset state with no
							// message.
							if (status == 1) {
								JSONObject data = json.getJSONObject("data");
								// 总额
								((TextView) head.findViewById(R.id.tv_money)).setText(Utils.getPrice4(data.getString("all_money")));
								// 包含圆梦套餐个数
								((TextView) head.findViewById(R.id.tv_combo)).setText("（含圆梦套餐" + data.getString("count") + "个）");
								// 需还总额
								((TextView) head.findViewById(R.id.tv_need_return)).setText(Utils.getPrice4(data.getString("should_repayment")));
								
								// 服务费
								if (data.getString("fee").equals("0")) {
									// Only the exact string "0" hides the fee label; any other
									// string shows it with the formatted amount.
									setGone(tv_fee);
								}else {
									setVisible(tv_fee);
									tv_fee.setText("(含服务费" + Utils.getPrice4(data.getString("fee")) + "元)");
								}
								
								// 已还总额
								((TextView) head.findViewById(R.id.tv_has_return)).setText(Utils.getPrice4(data.getString("already_repayment")));
								
								// A JSON null read through `getString` comes back as the text
								// "null", so that case is caught here and shows the no-data view.
								if ("null".equals(data.getString("list"))) {
									lv.setVisibility(View.GONE);
									tv_no_data.setVisibility(View.VISIBLE);
								} else {
									Object list = data.get("list") ;
									// If `list` is neither "null" nor an array, nothing is added
									// and the list stays visible with only its header.
									if (list instanceof JSONArray) {
										JSONArray jArray = (JSONArray) list ;
										if (jArray.length() > 0) {
											
											for (int i = 0; i < jArray.length(); i++) {
												// Only entries with status 0 count toward the
												// selectable totals, though every entry is shown.
												// For example, statuses 0, 1, 0 with sums 100, 50,
												// 200 give `all_daiHuanNum` 2 and `all_daiHuanMoney`
												// 300. Rows are numbered from 1 (`i+1`).
												if (jArray.getJSONObject(i).getInt("status") == 0) {
													all_daiHuanNum ++ ;
													all_daiHuanMoney += jArray.getJSONObject(i).getDouble("sum") ;
												}
												mList.add(AchieveDreamMoneyInfo.get(jArray.getJSONObject(i), i+1)) ;
											}
											// A fresh adapter is created on each load with the
											// payable totals. Its callback stores the checked
											// totals, shows the money, and sets the select-all
											// state when the checked count equals the payable
											// count.
											adapter = new AchieveDreamMoneyAdapter(
													mContext, mList,
													all_daiHuanMoney, all_daiHuanNum, new AchieveDreamMoneyAdapter.RefreshListener() {
														
														@Override
														public void check(double daiyuanMoney, int daiyuanNum) {
															daiHuanMoney = daiyuanMoney ;
															daiHuanNum = daiyuanNum ;
															tv_daiyuan_money.setText(Utils.getPrice2(daiyuanMoney));
															if (all_daiHuanNum == daiyuanNum) {
																iv_check.setImageResource(R.drawable.icon_checked_2);
																is_check = true ;
															}else {
																iv_check.setImageResource(R.drawable.icon_unchecked_2);
																is_check = false ;
															}
														}
													});
											lv.setAdapter(adapter);
											line.setVisibility(View.VISIBLE);
										} else {
											// An empty array shows the no-data text while the list
											// and its header stay visible.
											tv_no_data.setVisibility(View.VISIBLE);
										}
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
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
	 * Confirming builds a `handle_withhold_authority` request signed like the query. A reply with
	 * status 1 toasts `ps` and opens `WebActivity` at `http_url`. Status 2 treats `ps` as HTML for
	 * `HtmlActivity`. Other statuses do nothing.
	 */
	private void showChooseDialog(){
		 DialogUtil.showChooseDialog(mContext, "您还没有授权代扣，建议您前往设置",
		 "等等再说", "好的", new DialogUtil.OnAlertListener() {
	      
				@Override
                 public void onAlert() {
					try {
						String identity_id = mSession.getbIdentity_id();// 获取当前登陆用户id
						StringBuilder param3 =new StringBuilder();
						param3.append("service=handle_withhold_authority");
						param3.append("&identity_id="+mSession.getbIdentity_id());
						param3.append("&quota="+Utils.encode("++"));
						param3.append("&day_quota="+Utils.encode("++"));
						param3.append("&auth_type_whitelist=ALL");
						param3.append("&extend_param=test^true|notify_type^sync");
						StringBuilder string=new StringBuilder("&key=");
						// The signature hashes the raw quota values, while the request carries the
						// encoded forms built above.
						String key_=Utils.getMD5("handle_withhold_authority"+identity_id+"++++ALLtest^true|notify_type^syncYOUR_SIGN_KEY");
						string.append(key_);
						param3.append(string.toString());
		    		
						CustomerPresenter.PasswordManage(mContext, QUrl.handle_withhold_authority, param3.toString(), new CustomerPresenter.MemberRequest() {
		              
		           
		            @Override
		               public void onSuccess(int status, String ps,String  identity_id,String http_url) {
		            	   if (status==1){
		                	         showCustomToast(ps);
		                	         Intent intent =new Intent(mContext, WebActivity.class);
		                	         intent.putExtra("http_url", http_url);
		                	         mContext.startActivity(intent);
		            	             
		            		}else if (status==2){
		            			Intent intent =new Intent(mContext, HtmlActivity.class);
		            			intent.putExtra("html", ps);
		            			mContext.startActivity(intent);
		            		}
		            	   
		               }
		                    
		                 @Override
		                   public void onFailure(int errorcode) {
			            	showCustomToast(errorcode);
		               }
		                    
		                });
					} catch (Exception e) {
			        // Any exception while building or sending the request is only printed, and the
			        // dialog closes without feedback.
			        e.printStackTrace();
		        }
		       
		      }
	    });
	
    }
	
	@Override
	public void onBackPressed() {
		// When the `is_ad` extra is set, it stores `pageIndex` "0" and opens `MainActivity` before
		// finishing; otherwise it just finishes.
		if (getIntent().getBooleanExtra("is_ad", false)) {
			SessionManager.get(mContext).writeStringKV("pageIndex", "0");
			startActivity(MainActivity.class);
			finish();
		}else {
			finish();
		}
	}
}
