/*
 * Resets a forgotten password in two server steps and then signs the user in. Tapping the code
 * button checks for an 11-character phone number and sends step=1 to request a verification code.
 * submit checks all four fields in order and sends step=2 with the phone, the code and an MD5 hash
 * of the new password. When step 2 succeeds, it logs in with the same phone and hash, stores
 * pageIndex 0 in the session, opens MainActivity and closes this screen. MyTextWatcher moves focus
 * between fields as each one reaches a set length.
 */
package com.priverix.dream.ui.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.solvidor.dream.R;
import com.priverix.dream.SessionManager;
import com.priverix.dream.base.BaseActivity;
import com.priverix.dream.common.QUrl;
import com.priverix.dream.common.Utils;
import com.priverix.dream.ui.DreamPresenter;
import com.priverix.dream.ui.MainActivity;

/**
 * Description：找回密码
 */
public class FindPasswordActivity extends BaseActivity {
    private EditText et_phone;
    private EditText et_verify_code;
    private EditText et_password;
    private EditText et_password_again;
    private Button btn_get_verify_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);
        initView();
        initEvent();
    }

    @Override
    protected void initView() {
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_verify_code = (EditText) findViewById(R.id.et_verify_code);
        // The numbers only tag which field a watcher serves; onTextChanged switches on them to
        // choose the next action.
        et_verify_code.addTextChangedListener(new MyTextWatcher(1000));
        et_password = (EditText) findViewById(R.id.et_password);
        et_password.addTextChangedListener(new MyTextWatcher(2000));
        et_password_again = (EditText) findViewById(R.id.et_password_again);
        et_password_again.addTextChangedListener(new MyTextWatcher(3000));
        btn_get_verify_code = (Button) findViewById(R.id.btn_get_verify_code);
    }

    @Override
    protected void initEvent() {
        btn_get_verify_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = et_phone.getText().toString().trim();
                // Only the length is checked, so any 11 trimmed characters pass, digits or not.
                if (!username.equals("") && username.length() == 11) {
                    showLoadingDialog("请稍候...");
                    // Step 1 sends only the phone number. The callback closes the dialog and shows
                    // the server's info text whatever the status.
                    DreamPresenter.registerOrFind(mContext, QUrl.findpassword, "step=1" + "&phone_num=" + username
                            , new DreamPresenter.RegisterRequest() {
                                @Override
                                public void onComplete(int status, String info) {
                                    dismissLoadingDialog();
                                    showCustomToast(info);
                                }
                            });
                    // These run right after the request is sent, not when it returns, so focus
                    // moves to the code field even if the request later fails.
                    Utils.wait(btn_get_verify_code);
                    et_verify_code.setFocusable(true);
                    et_verify_code.setFocusableInTouchMode(true);
                    et_verify_code.requestFocus();
                } else {
                    showCustomToast("请输入11位手机号码");
                }


            }
        });
        Utils.Detection(btn_get_verify_code);
    }


    /**
     * Both handlers take a View and only show a toast; neither sends a request.
     */
    public void getVerifyCode(View v) {
        showCustomToast("正在加班加点添加中，请稍候...");
    }

    public void notReceiveVerifyCode(View view) {
        showCustomToast("正在加班加点添加中，请稍候...");
    }

    /**
     * Checks run in a fixed order and stop at the first failure with one toast: phone length 11,
     * non-empty code, non-empty password, password length 6 to 20, non-empty confirmation, then
     * equality. For example, a 5-character password shows the length message before the
     * confirmation is read.
     */
    public void submit(View view) {
        final String username = et_phone.getText().toString().trim();
        if (!username.equals("") && username.length() == 11) {
            String code = et_verify_code.getText().toString().trim();
            if (code.equals("")) {
                showCustomToast("请输入手机验证码");
            } else {
                final String pass = et_password.getText().toString().trim();
                if (pass.equals("")) {
                    showCustomToast("请输入密码");
                } else {
                    if (pass.length() >= 6 && pass.length() <= 20) {
                        final String pass_again = et_password_again.getText().toString().trim();
                        if (pass_again.equals("")) {
                            showCustomToast("请再次输入密码");
                        } else {
                            if (!pass_again.equals(pass)) {
                                showCustomToast("两次输入的密码不一致，请重新输入");
                            } else {
                                String cp = "&phone_num=" + username;
                                // The password is sent as its MD5 hash rather than as typed. The
                                // login below hashes it the same way, so the new password is what
                                // gets checked.
                                cp += "&password=" + Utils.getMD5(pass);
                                String vc = "&code=" + code;
                                showLoadingDialog("请稍候...");
                                DreamPresenter.registerOrFind(mContext, QUrl.findpassword, "step=2" + cp + vc,
                                        new DreamPresenter.RegisterRequest() {
                                            @Override
                                            public void onComplete(int status, String info) {
                                                dismissLoadingDialog();
                                                // Only status 1 goes on to log in. Other statuses
                                                // show the info text and leave the user on this
                                                // screen to retry.
                                                if (status == 1) {
                                                    String u = "&username=" + username;
                                                    String p = "&password=" + Utils.getMD5(pass);
                                                    String imei = "&HTTP_IMEI=" + Utils.getIMEI(mContext);
                                                    // type=0 with username, hashed password and device
                                                    // IMEI is the same request LoginActivity sends.
                                                    DreamPresenter.login(mContext, "type=0" + u + p + imei,
                                                            new DreamPresenter.RegisterRequest() {
                                                                @Override
                                                                public void onComplete(int status,
                                                                                       String info) {
                                                                    dismissLoadingDialog();
                                                                    if (status == 1) {
                                                                        showCustomToast(info);
                                                                        // pageIndex 0 is written before MainActivity starts,
                                                                        // and finish removes this screen so that back does
                                                                        // not return to it.
                                                                        SessionManager.get(mContext).writeStringKV("pageIndex", "0");
                                                                        FindPasswordActivity.this.startActivity
                                                                                (MainActivity.class);
                                                                        finish();
                                                                    } else {
                                                                        showCustomToast(info);
                                                                    }
                                                                }
                                                            });
                                                } else {
                                                    showCustomToast(info);
                                                }
                                            }
                                        });
                            }
                        }
                    } else {
                        showCustomToast("请输入6-20位密码");
                    }
                }
            }
        } else {
            showCustomToast("请输入11位手机号码");
        }
    }

    /**
     * One class serves all three fields and index selects the behaviour, so a new field needs its
     * own case in the switch.
     */
    public class MyTextWatcher implements TextWatcher {

        private int index;

        private MyTextWatcher(int index) {
            this.index = index;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            switch (index) {
                case 1000:
                    // Fires only when the length is exactly 4, so a four-character code hands
                    // focus to the password field; pasting longer text skips this step.
                    if (s.length() == 4) {
                        et_password.setFocusable(true);
                        et_password.setFocusableInTouchMode(true);
                        et_password.requestFocus();
                    }
                    break;
                case 2000:
                    // 20 is the upper bound submit accepts, so reaching it moves focus to the
                    // confirmation field. Shorter valid passwords need a manual tap.
                    if (s.length() == 20) {
                        et_password_again.setFocusable(true);
                        et_password_again.setFocusableInTouchMode(true);
                        et_password_again.requestFocus();
                    }
                    break;
                case 3000:
                    if (s.length() == 20) {
                        // The confirmation field is the last one, so at 20 characters the keyboard
                        // is hidden instead of focus moving on.
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(et_password_again.getWindowToken(), 0);
                    }
                    break;
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
