/*
 * Runs real-name verification. On opening, the screen either shows the form straight away or asks
 * the server first, and shows the stored name if the user is already verified. submit checks the
 * input; unless the session already has a hosted account, it opens one through activateMember
 * before calling setRealName. Success marks the session verified, returns result 200 and closes.
 * The loading dialog opened in submit stays up across both requests and is dismissed on each path
 * that ends the chain.
 */
package com.priverix.dream.ui.myaccount;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solvidor.dream.R;
import com.priverix.dream.base.BaseActivity;
import com.priverix.dream.common.QHttpClient;
import com.priverix.dream.common.QUrl;
import com.priverix.dream.common.Utils;
import com.priverix.dream.ui.CustomerPresenter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证：已认证时显示认证信息，未认证时填写真实姓名和身份证号
 */
public class RealNameAuthActivity extends BaseActivity {
	private View ll_verified, ll_form;
	private TextView tv_real_name;
	private EditText et_real_name, et_id_card;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_real_name_auth);
		initView();
		initEvent();
	}

	@Override
	protected void initView() {
		ll_verified = findViewById(R.id.ll_verified);
		ll_form = findViewById(R.id.ll_form);
		tv_real_name = (TextView) findViewById(R.id.tv_real_name);
		et_real_name = (EditText) findViewById(R.id.et_real_name);
		et_id_card = (EditText) findViewById(R.id.et_id_card);
	}

	@Override
	protected void initEvent() {
		setTitle("实名认证");
		// 调用者已经查过未认证时直接填写，否则先查询认证状态
		if ("未认证".equals(getIntent().getStringExtra("auth"))) {
			showForm();
		} else {
			check();
		}
	}

	/**
	 * 查询是否已实名认证
	 */
	private void check() {
		showLoadingDialog("请稍候...");
		QHttpClient.PostConnection(mContext, QUrl.personverify, "type=check", new QHttpClient.ConnectionHandler() {

			@Override
			public void onSuccess(Object object) {
				dismissLoadingDialog();
				try {
					JSONObject json = (JSONObject) object;
					if (json.getInt("status") == 1) {// 已实名认证
						setGone(ll_form);
						setVisible(ll_verified);
						tv_real_name.setText(json.getJSONObject("info").getString("name"));
					} else {
						// Any status other than 1, not only an explicit unverified reply, falls
						// back to the form.
						showForm();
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

	private void showForm() {
		setGone(ll_verified);
		setVisible(ll_form);
	}

	/**
	 * 提交认证
	 */
	public void submit(View v) {
		String name = et_real_name.getText().toString().trim();
		// Upper-casing lets a lowercase x check digit pass. The pattern accepts 17 digits followed
		// by a digit or X, or exactly 15 digits, so an 18-character number ending in x becomes X
		// and matches.
		String id_card = et_id_card.getText().toString().trim().toUpperCase();
		if (name.equals("")) {
			showCustomToast("请输入您的真实姓名");
			return;
		}
		if (!id_card.matches("\\d{17}[\\dX]|\\d{15}")) {
			showCustomToast("请输入正确的身份证号码");
			return;
		}
		showLoadingDialog("请稍候...");
		// getIs_sina() equal to 1 means an account already exists, so the account-opening step is
		// skipped.
		if (mSession.getIs_sina() == 1) {
			setRealName(name, id_card);
		} else {
			activateMember(name, id_card);
		}
	}

	/**
	 * 还没有托管账户时先开户
	 */
	private void activateMember(final String name, final String id_card) {
		String identity_id = mSession.getbIdentity_id();
		StringBuilder param = new StringBuilder();
		param.append("service=create_activate_member");
		param.append("&identity_id=" + identity_id);
		param.append("&key=" + Utils.getMD5("create_activate_member" + identity_id + "YOUR_SIGN_KEY"));
		CustomerPresenter.UserManage(mContext, QUrl.create_activate_member, param.toString(),
				new CustomerPresenter.MemberRequest() {

					@Override
					public void onSuccess(int code, String msg, String card, String url) {
						if ("SUCCESS".equals(msg)) {
							// This is recorded in the session, so a later submit after a failed
							// set_real_name goes straight to setRealName.
							mSession.setIs_sina(1);
							// The dialog is left open here; setRealName's callbacks dismiss it.
							setRealName(name, id_card);
						} else {
							dismissLoadingDialog();
							showCustomToast(msg);
						}
					}

					@Override
					public void onFailure(int info) {
						dismissLoadingDialog();
						showCustomToast(info);
					}
				});
	}

	/**
	 * 设置实名信息
	 */
	private void setRealName(String name, String id_card) {
		String identity_id = mSession.getbIdentity_id();
		StringBuilder param = new StringBuilder();
		param.append("service=set_real_name");
		param.append("&identity_id=" + identity_id);
		param.append("&real_name=" + Utils.encode(name));
		param.append("&cert_type=IC");
		param.append("&cert_no=" + id_card);
		// The key is an MD5 over the service name, identity id, raw name, IC and id number, then
		// the signing string; the name is URL-encoded only in the query.
		param.append("&key=" + Utils.getMD5("set_real_name" + identity_id + name + "IC" + id_card + "YOUR_SIGN_KEY"));
		CustomerPresenter.UserManage(mContext, QUrl.set_real_name, param.toString(),
				new CustomerPresenter.MemberRequest() {

					@Override
					public void onSuccess(int code, String msg, String card, String url) {
						dismissLoadingDialog();
						if ("SUCCESS".equals(msg)) {
							showCustomToast("实名认证成功");
							mSession.setIs_verify(1);
							// Result code 200 tells the caller that verification succeeded; every
							// other way out of the screen leaves the default cancelled result.
							setResult(200);
							finish();
						} else {
							showCustomToast(msg);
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
