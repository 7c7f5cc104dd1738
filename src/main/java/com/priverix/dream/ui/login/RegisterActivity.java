/*
 * Registers an account from a phone number, SMS code and password, then binds that phone to the
 * user and logs in. The code button sends step=1 with the phone through
 * DreamPresenter.registerOrFind. register() validates the fields and sends step=2 with the phone,
 * the password's MD5 and the code. On code 1, bind_phone posts the phone to QUrl.edituserinfo_res,
 * and on status 1 it logs in with the same hashed password and the IMEI. After login it opens
 * MainActivity and closes this screen. initView must run before initEvent, because the listeners
 * use the fields it fills.
 */
package com.priverix.dream.ui.login;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.solvidor.dream.R;
import com.priverix.dream.SessionManager;
import com.priverix.dream.base.BaseActivity;
import com.priverix.dream.common.QHttpClient;
import com.priverix.dream.common.QUrl;
import com.priverix.dream.common.Utils;
import com.priverix.dream.ui.DreamPresenter;
import com.priverix.dream.ui.MainActivity;
import com.priverix.dream.ui.WebActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

	private EditText et_phone;
	private EditText et_verify_code;
	private EditText et_password;
	private CheckBox cb_protocol;
	private TextView tv_protocol;
	private Button btn_get_verify_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		initView();
		initEvent();
	}

	@Override
	protected void initView() {
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_verify_code = (EditText) findViewById(R.id.et_verify_code);
		et_password = (EditText) findViewById(R.id.et_password);
		btn_get_verify_code = (Button) findViewById(R.id.btn_get_verify_code);
		cb_protocol = (CheckBox) findViewById(R.id.cb_protocol);
		tv_protocol = (TextView) findViewById(R.id.tv_protocol);
	}

	@Override
	protected void initEvent() {
		tv_protocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

		// The index tells the shared watcher which field it serves: 1000 for the code field and
		// 2000 for the password field.
		et_verify_code.addTextChangedListener(new QTextWatcher(1000));
		et_password.addTextChangedListener(new QTextWatcher(2000));

		btn_get_verify_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = et_phone.getText().toString().trim();
				// The trimmed number must be exactly 11 characters long. An empty entry fails the
				// same length test.
				if (phone.equals("") || phone.length() != 11) {
					showCustomToast("请输入11位手机号码");
					return;
				}

				showLoadingDialog("请稍候...");
				// step=1 asks the server to send an SMS code. The callback hides the dialog and
				// shows the server's message whatever the code is.
				DreamPresenter.registerOrFind(mContext, QUrl.register, "step=1&phone_num=" + phone, new DreamPresenter.RegisterRequest() {
					@Override
					public void onComplete(int code, String info) {
						dismissLoadingDialog();
						showCustomToast(info);
					}
				});

				// This runs as soon as the request is queued, not after the reply arrives.
				Utils.wait(btn_get_verify_code);

				// Moves focus to the code field so the user can type the SMS code next.
				et_verify_code.setFocusable(true);
				et_verify_code.setFocusableInTouchMode(true);
				et_verify_code.requestFocus();
			}
		});

		Utils.Detection(btn_get_verify_code);
	}

	private class QTextWatcher implements TextWatcher {

		public int index;

		public QTextWatcher(int index) {
			this.index = index;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			switch (index) {
			case 1000:
				// The length is checked after every change, so focus jumps when the fourth
				// character arrives. It also jumps again when a fifth character is deleted back to
				// four.
				if (s.length() == 4) {
					et_password.setFocusable(true);
					et_password.setFocusableInTouchMode(true);
					et_password.requestFocus();
				}
				break;

			case 2000:
				// 20 is the upper limit that register() accepts, so reaching it hides the soft
				// keyboard.
				if (s.length() == 20) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_password.getWindowToken(), 0);
				}
				break;
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	}

	/**
	 * Only shows a toast; no request is made.
	 */
	public void notReceiveVerifyCode(View v) {
		showCustomToast("正在加班加点添加中，请稍候...");
	}

	public void protocol(View v) {
		Intent intent = new Intent(mContext, WebActivity.class);
		// The agreement title is appended to QUrl.tiaokuan and passed to WebActivity as the
		// "http_url" extra.
		intent.putExtra("http_url", QUrl.tiaokuan + "注册协议");
		startActivity(intent);
	}

	/**
	 * Checks run in order and stop at the first failure, each with its own toast.
	 */
	public void register(View v) {
		// 验证手机号码
		final String phone = et_phone.getText().toString().trim();
		if (phone.equals("") || phone.length() != 11) {
			showCustomToast("请输入11位手机号码");
			return;
		}

		// 验证短信验证码
		String verify_code = et_verify_code.getText().toString().trim();
		if (verify_code.equals("")) {
			showCustomToast("请输入手机验证码");
			return;
		}

		// 验证密码
		final String password = et_password.getText().toString().trim();
		if (password.equals("")) {
			showCustomToast("请输入密码");
			return;
		}

		// Length is measured after trimming, so "  abc123  " counts as 6 characters and passes.
		if (password.length() < 6 || password.length() > 20) {
			showCustomToast("请输入6-20位密码");
			return;
		}

		// 验证用户服务协议
		if (!cb_protocol.isChecked()) {
			showCustomToast("请同意《用户服务协议》");
			return;
		}

		// Starts with "&" because it is appended directly after "step=2".
		String param = "&phone_num=" + phone;
		// Only the MD5 of the trimmed password is sent. bind_phone hashes the same value again for
		// login, so both requests must hash identical input.
		param += "&password=" + Utils.getMD5(password);
		param += "&code=" + verify_code;

		showLoadingDialog("请稍候...");
		DreamPresenter.registerOrFind(mContext, QUrl.register, "step=2" + param, new DreamPresenter.RegisterRequest() {
			@Override
			public void onComplete(int code, String info) {
				dismissLoadingDialog();
				if (code == 1) {
					// Passes the plain password so the login step can hash it the same way.
					bind_phone(phone, password);
				} else {
					showCustomToast(info);
				}
			}
		});
	}

	private void bind_phone(final String phone, final String password) {
		QHttpClient.PostConnection(mContext, QUrl.edituserinfo_res, "type=tel&value=" + phone, new QHttpClient.ConnectionHandler() {

			@Override
			public void onSuccess(Object object) {
				try {
					JSONObject res = (JSONObject) object;
					// Any status other than 1 shows the server's "info" and leaves the user on
					// this screen.
					if (res.getInt("status") == 1) {
						String param = "&username=" + phone;
						param += "&password=" + Utils.getMD5(password);
						param += "&HTTP_IMEI=" + Utils.getIMEI(mContext);
						
						DreamPresenter.login(mContext, "type=0" + param, new DreamPresenter.RegisterRequest() {
							@Override
							public void onComplete(int code, String info) {
								dismissLoadingDialog();
								if (code == 1) {
									showCustomToast(info);
									// Writes pageIndex "0" before MainActivity starts.
									SessionManager.get(mContext).writeStringKV("pageIndex", "0");
									startActivity(MainActivity.class);
									// Removes this screen from the back stack so Back does not
									// return to registration.
									finish();
								} else {
									showCustomToast(info);
								}
							}
						});
					} else {
						showCustomToast(res.getString("info"));
					}
				} catch (JSONException e) {
					// A reply without the expected keys is reported like a network failure.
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
