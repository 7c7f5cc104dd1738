/*
 * Signs a user in with phone number and password and then routes them onward. The phone field is
 * prefilled from the session username, and QTextWatcher moves focus to the password at 11
 * characters and hides the keyboard at 20. login checks the phone length and sends type=0 with an
 * MD5 hash of the password and the device IMEI. On success it either returns to the caller or
 * opens MainActivity, depending on the is_return extra. The register and find-password links
 * replace this screen.
 */
package com.priverix.dream.ui.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.solvidor.dream.R;
import com.priverix.dream.SessionManager;
import com.priverix.dream.base.BaseActivity;
import com.priverix.dream.common.Utils;
import com.priverix.dream.ui.DreamPresenter;
import com.priverix.dream.ui.MainActivity;

/**
 * Description：个人登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_phone;
    private EditText et_password;
    /**
     * Read from the intent. When true, a successful login only finishes, returning to whichever
     * screen started this one.
     */
    boolean is_return = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        initEvent();
    }

    @Override
    protected void initView() {
        is_return = getIntent().getBooleanExtra("is_return", false);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_phone.setText(mSession.getUsername());
        // Puts the cursor after the prefilled text, so typing continues the number.
        et_phone.setSelection(et_phone.getText().toString().trim().length());
        et_phone.addTextChangedListener(new QTextWatcher(1000));
        et_password = (EditText) findViewById(R.id.et_password);
        et_password.setSelection(et_password.getText().toString().trim().length());
        et_password.addTextChangedListener(new QTextWatcher(2000));
    }

    @Override
    protected void initEvent() {
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_find_password).setOnClickListener(this);
    }

    private void login() {
        String username = et_phone.getText().toString().trim();
        // Length is the only phone check. The password only has to be non-empty here, unlike the 6
        // to 20 rule used when a password is reset.
        if (!username.equals("") && username.length() == 11) {
            String pass = et_password.getText().toString().trim();
            if (pass.equals("")) {
                showCustomToast("请输入密码");
            } else {
                String u = "&username=" + username;
                // The password is hashed before sending, the same way FindPasswordActivity hashes
                // the new one.
                String p = "&password=" + Utils.getMD5(pass);
                String imei = "&HTTP_IMEI=" + Utils.getIMEI(mContext);
                showLoadingDialog("请稍候...");
                DreamPresenter.login(mContext, "type=0" + u + p + imei,
                        new DreamPresenter.RegisterRequest() {
                            @Override
                            public void onComplete(int status, String info) {
                                dismissLoadingDialog();
                                if (status == 1) {
                                    showCustomToast(info);
                                    // Without is_return, the session's pageIndex is set to 0
                                    // before MainActivity opens; finish runs in both cases.
                                    if(!is_return){
                                        SessionManager.get(mContext).writeStringKV("pageIndex", "0");
                                        LoginActivity.this.startActivity(MainActivity.class);
                                    }
                                    finish();
                                } else {
                                    showCustomToast(info);
                                }
                            }
                        });
            }
        } else {
            showCustomToast("请输入11位手机号码");
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.tv_register:
                LoginActivity.this.startActivity(RegisterActivity.class);
                // Login is finished when leaving for registration or recovery, so back from those
                // screens does not return to it.
                finish();
                break;
            case R.id.tv_find_password:
                LoginActivity.this.startActivity(FindPasswordActivity.class);
                finish();
                break;
        }
    }

    /**
     * index 1000 marks the phone field and 2000 the password field. The watcher acts only when the
     * length hits an exact value.
     */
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
                    if (s.length() == 11) {
                        et_password.setFocusable(true);
                        et_password.setFocusableInTouchMode(true);
                        et_password.requestFocus();
                    }
                    break;
                case 2000:
                    // At 20 characters the keyboard is hidden, since the password is the last
                    // field.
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
}
