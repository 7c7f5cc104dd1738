/*
 * Edits one profile field chosen by the "flag" extra: 1 for nickname, 2 for phone, 3 for
 * self-introduction. initEvent reads flag, sets the title and shows only the matching input.
 * right() validates that input and builds a "type=...&value=..." body. The private finish(String)
 * posts the body to QUrl.edituserinfo_res, and on status 1 it sets result 100 and closes. For a
 * phone change, when mSession.getIs_sina() is 1, a signed binding_verify request must return code
 * 1 before the save is posted.
 */
package com.priverix.dream.ui.myaccount;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvidor.dream.R;
import com.priverix.dream.base.BaseActivity;
import com.priverix.dream.common.QHttpClient;
import com.priverix.dream.common.QUrl;
import com.priverix.dream.common.Utils;
import com.priverix.dream.ui.CustomerPresenter;

import org.json.JSONException;
import org.json.JSONObject;

public class EditNicknameOrSelfIntroduceActivity extends BaseActivity {
	private TextView tv_right;
	private EditText et_nickname;
	private EditText et_phone;
	private EditText et_self_introduce;

	private String nickname;
	private String self_introduce;
	private String phone;
	/**
	 * Defaults to 0 when the extra is missing. In that case no input is shown and right() does
	 * nothing.
	 */
	private int flag;
	private LinearLayout ll_nickname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_nickname_or_self_introduce);
		initView();
		initEvent();
	}

	@Override
	protected void initView() {
		tv_right = (TextView) findViewById(R.id.tv_right);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_self_introduce = (EditText) findViewById(R.id.et_self_introduce);
		ll_nickname = (LinearLayout) findViewById(R.id.ll_nickname);
		// The clear button empties the nickname and puts the hint back.
		findViewById(R.id.iv_close1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				et_nickname.setText("");
				et_nickname.setHint("请编辑昵称");
			}
		});
		et_nickname.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int after) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// setText inside afterTextChanged runs this watcher again, and that second pass
				// finds no spaces, so it stops. For example, "a b" becomes "ab".
				if (s.toString().contains(" ")) {
					Utils.showCustomToast(mContext, "请不要输入空格");
					// remove every space, not only leading and trailing ones
					et_nickname.setText(et_nickname.getText().toString().trim().replace(" ", ""));
				} else {
					// Text over 11 characters is cut to its first 11. The re-entered watcher then
					// sees length 11 and only moves the cursor.
					if (s.toString().length() > 11) {
						Utils.showCustomToast(mContext, "昵称不可以超过11位");
						et_nickname.setText(et_nickname.getText().toString().trim().substring(0, 11));
					}
					// setText resets the cursor, so it is placed back at the end.
					et_nickname.setSelection(et_nickname.getText().toString().length());
				}
			}
		});
	}

	@Override
	protected void initEvent() {
		flag = getIntent().getIntExtra("flag", 0);
		if (flag == 1)
			setTitle("昵称");
		else if (flag == 2)
			setTitle("手机号");
		else if (flag == 3)
			setTitle("个人简介");

		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText("完成");

		if (flag == 1) {
			nickname = getIntent().getStringExtra("nickname");
			ll_nickname.setVisibility(View.VISIBLE);
			// The prefilled nickname also passes through the watcher, so a preset with spaces or
			// over 11 characters is altered.
			et_nickname.setText(nickname);
			et_nickname.setSelection(et_nickname.getText().length());
		} else if (flag == 2) {
			et_phone.setVisibility(View.VISIBLE);
		} else if (flag == 3) {
			self_introduce = getIntent().getStringExtra("self_introduce");
			et_self_introduce.setVisibility(View.VISIBLE);
			et_self_introduce.setText(self_introduce);
			et_self_introduce.setSelection(self_introduce.length());
		}
	}

	public void right(View v) { // 完成

		if (flag == 1) { // 编辑昵称
			String edit_nickname = et_nickname.getText().toString().trim();
			if (edit_nickname.equals("")) {
				showCustomToast("请输入您的昵称");
				return;
			}
			// The nickname and self-introduction go through Utils.encode before sending; the phone
			// is sent as typed.
			finish("type=alias&value=" + Utils.encode(edit_nickname));
		} else if (flag == 2) { // 编辑手机号
			phone = et_phone.getText().toString().trim();
			if (phone.equals("")) {
				showCustomToast("请输入您的手机号");
				return;
			}
			if (!Utils.isTelNumber(phone)) {
				showCustomToast("请输入正确的11位手机号");
				return;
			}

			if(mSession.getIs_sina()==1){  //新浪的用户才需要验证绑定
				// The signature is the MD5 of the service name, the phone twice and a key. The
				// same phone fills both identity_id and verify_entity.
				String sign_str = "binding_verify"+phone+phone+"YOUR_SIGN_KEY";
				StringBuilder builder = new StringBuilder();
				builder.append("service=" + "binding_verify");
				builder.append("&identity_id=" + phone);
				builder.append("&verify_entity=" + phone);
				builder.append("&key=" + Utils.getMD5(sign_str));
				CustomerPresenter.UserManage(mContext, QUrl.binding_verify, builder.toString(), new CustomerPresenter.MemberRequest() {

					@Override
					public void onSuccess(int code, String msg, String ticket, String url) {
						// Any other code leaves the screen open with no message.
						if(code==1){
							finish("type=tel&value=" + phone);
						}
					}

					@Override
					public void onFailure(int info) {
						showCustomToast(info);
					}
				});
			} else {
				finish("type=tel&value=" + phone);
			}
			
		} else if (flag == 3) { // 编辑个人简介
			String edit_self_introduce = et_self_introduce.getText().toString().trim();
			if (edit_self_introduce.equals("")) {
				showCustomToast("请填写个人信息");
				return;
			}
			finish("type=introduction&value=" + Utils.encode(edit_self_introduce));
		}
	}

	/**
	 * This overloads Activity.finish(); the qualified call inside the callback picks the
	 * no-argument Activity version that closes the screen.
	 */
	private void finish(String param) {

		QHttpClient.PostConnection(mContext, QUrl.edituserinfo_res, param, new QHttpClient.ConnectionHandler() {
			@Override
			public void onSuccess(Object object) {
				try {
					JSONObject res = (JSONObject) object;
					// A status other than 1 shows nothing and keeps the screen open.
					if (res.getInt("status") == 1) {
						showCustomToast(res.getString("info"));
						// Result code 100 tells the calling screen that a change was saved.
						EditNicknameOrSelfIntroduceActivity.this.setResult(100);
						EditNicknameOrSelfIntroduceActivity.this.finish();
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
