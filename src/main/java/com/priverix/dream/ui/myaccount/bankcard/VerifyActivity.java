/*
 * Finishes a card binding with the SMS code the user enters. verify signs the request with an MD5
 * of the service name, identity, ticket and code, and sends it through
 * CustomerPresenter.UserManage. On a status 100 SUCCESS reply, it records the card with the app
 * server by posting type=2 to QUrl.bank along with the extras from BindBankCardActivity. A status
 * of 1 from that post shows the server's info text, sets RESULT_OK and closes the screen.
 */
package com.priverix.dream.ui.myaccount.bankcard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.solvidor.dream.R;
import com.priverix.dream.base.BaseActivity;
import com.priverix.dream.common.QHttpClient;
import com.priverix.dream.common.QUrl;
import com.priverix.dream.common.Utils;
import com.priverix.dream.ui.CustomerPresenter;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyActivity extends BaseActivity {

	private EditText et_verify;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify);
		initView();
		initEvent();
	}

	@Override
	protected void initView() {
		et_verify = (EditText) findViewById(R.id.et_verify);
	}

	@Override
	protected void initEvent() {
		setTitle("校验验证码");
	}

	public void verify(View v) {
		String code = et_verify.getText().toString().trim();
		if (code.equals("")) {
			showCustomToast("请输入手机验证码");
			return;
		}
		String identity_id = mSession.getbIdentity_id();
		// The ticket is the one BindBankCardActivity received from BindCard. The same extra is
		// read into both the params and the signature, so both carry the same value.
		String ticket = getIntent().getStringExtra("ticket");
		StringBuilder params = new StringBuilder();
		params.append("service="+"binding_bank_card_advance");
		params.append("&identity_id="+identity_id);
		params.append("&ticket="+getIntent().getStringExtra("ticket")); 
		params.append("&valid_code="+code); 
		// request signature: MD5 of service name, identity, ticket, code and the signing key
		String key = Utils.getMD5("binding_bank_card_advance" + identity_id + ticket + code + "YOUR_SIGN_KEY");
		// The signature is appended after the fields it covers.
		params.append("&key="+key);
		showLoadingDialog("请稍候...");
		CustomerPresenter.UserManage(mContext,
				QUrl.binding_bank_card_advance, params
						.toString(),
				new CustomerPresenter.MemberRequest() {
					@Override
					public void onSuccess(int status, String statusMsg,
							String card_id,String url) {
						dismissLoadingDialog();
						// Both checks must hold. Any other reply only closes the loading dialog
						// and shows no message.
						if (status == 100&&statusMsg.equals("SUCCESS")) {
							String bank_id = "&bank_id="+getIntent().getStringExtra("bank_id");
							String phone_num = "&phone_num="+getIntent().getStringExtra("phone_num");
							String card = "&card="+getIntent().getStringExtra("card");
							String name = "&name="+getIntent().getStringExtra("name");
							// UserManage's third string arrives as card_id and is forwarded to the
							// app server as sina_id.
							String sina_id = "&sina_id="+card_id;
							// The loading dialog is already closed, so this second post runs
							// without it.
							QHttpClient.PostConnection(mContext, QUrl.bank, "type=2"+bank_id+phone_num+card+name+sina_id, new QHttpClient.ConnectionHandler() {
								
								@Override
								public void onSuccess(Object object) {
									try {
										JSONObject jsonObject = (JSONObject) object;
										// A status other than 1 leaves the screen open and shows
										// nothing.
										if (jsonObject.getInt("status") == 1) {
											showCustomToast(jsonObject.getString("info"));
											Intent intent = new Intent();
											setResult(RESULT_OK, intent);
											finish();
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
					}

					@Override
					public void onFailure(int rId) {
						dismissLoadingDialog();
						showCustomToast(rId);
					}
				});
	}
}
