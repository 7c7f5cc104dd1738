/*
 * Hosts the settings menu: cache size display and clearing, links to the invite, help and feedback
 * screens, pay-password setup and logout. All taps go through one onClick switch on view id.
 * Pay-password setup is a chain: only sessions with getIs_sina of 1 proceed, check_real_name asks
 * personverify whether the user is verified, a verified user moves on to
 * query_is_set_pay_password, and an N answer there leads to set_pay_password, while an unverified
 * user is offered the real-name screen. Logout resets stored session values and restarts
 * MainActivity in a fresh task.
 */
package com.priverix.dream.ui.myaccount.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solvidor.dream.R;
import com.priverix.dream.SessionManager;
import com.priverix.dream.base.BaseActivity;
import com.priverix.dream.common.DataCleanManager;
import com.priverix.dream.common.QHttpClient;
import com.priverix.dream.common.QUrl;
import com.priverix.dream.common.Utils;
import com.priverix.dream.common.util.DialogUtil;
import com.priverix.dream.ui.CustomerPresenter;
import com.priverix.dream.ui.MainActivity;
import com.priverix.dream.ui.WebActivity;
import com.priverix.dream.ui.myaccount.RealNameAuthActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置页面主Activity
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_cache;
    /**
     * Holds the last size string shown, refreshed by showCacheSize.
     */
    private String cache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
        initEvent();
    }

    @Override
    protected void initView() {
        tv_cache = (TextView) findViewById(R.id.tv_cache);
    }

    @Override
    protected void initEvent() {
        setTitle("设置");
        showCacheSize();
        findViewById(R.id.tv_set_pay_password).setOnClickListener(this);
        findViewById(R.id.tv_invite_friend).setOnClickListener(this);
        findViewById(R.id.tv_use_help).setOnClickListener(this);
        findViewById(R.id.tv_feedback).setOnClickListener(this);
        findViewById(R.id.linear_clear_cache).setOnClickListener(this);
        findViewById(R.id.btn_logout).setOnClickListener(this);
    }

    private void showCacheSize() {
        // Any error while computing the size is swallowed, leaving the previous text in tv_cache.
        try {
            cache = DataCleanManager.getTotalCacheSize(mContext);
            tv_cache.setText(cache);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;

        switch (v.getId()) {

            case R.id.tv_set_pay_password://设置支付密码
                // When getIs_sina returns anything other than 1, the tap does nothing.
                if (mSession.getIs_sina() == 1) {
                    check_real_name();
                }
                break;
            case R.id.tv_invite_friend://邀请好友
                startActivity(InviteFriendActivity.class);
                break;
            case R.id.tv_use_help://使用帮助
                intent = new Intent(mContext, WebActivity.class);
                // The help URL is the tiaokuan base with the page name appended as is, not
                // encoded.
                intent.putExtra("http_url", QUrl.tiaokuan + "使用帮助");
                startActivity(intent);
                break;
            case R.id.tv_feedback://意见反馈
                startActivity(FeedbackActivity.class);
                break;
            case R.id.linear_clear_cache://清除缓存
                // The size is recomputed after clearing, so the label shows what actually remains
                // instead of assuming zero.
                DataCleanManager.clearAllCache(mContext);
                showCustomToast("清空缓存完成");
                showCacheSize();
                break;
            case R.id.btn_logout://退出登录
                DialogUtil.showChooseDialog(mContext, "确定退出？", "取消", "确定", new DialogUtil.OnAlertListener() {
                    @Override
                    public void onAlert() {
                        SessionManager.get(mContext).writeStringKV("pageIndex", "0");
                        Intent intent = new Intent(mContext, MainActivity.class);
                        // NEW_TASK with CLEAR_TASK removes every activity in the current task,
                        // this settings screen included, so Back cannot return to a logged-in
                        // page.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        // After the launch is requested, the session object is logged out,
                        // pref.isLogin is set to false and pref.token is removed, in that order.
                        mSession.logout();
                        // 保存登录状态
                        SessionManager.get(mContext).writeBooleanKV("pref.isLogin", false);
                        // 清除登录后保存到本地的数据
                        SessionManager.get(mContext).removeStringKV("pref.token");
                    }
                });

                break;
        }
    }


    // 查询是否认证
    private void check_real_name() {
        String param = "type=check";
        QHttpClient.PostConnection(mContext, QUrl.personverify, param, new QHttpClient.ConnectionHandler() {

            @Override
            public void onSuccess(Object object) {
                try {
                    JSONObject jsonObject = (JSONObject) object;
                    int status = jsonObject.getInt("status");
                    // Status 1 means verified; any other value, such as 0, shows the prompt to
                    // verify instead.
                    if (status == 1) {
                            query_is_set_pay_password();
                    } else {
                        DialogUtil.showChooseDialog(mContext, "您还没有实名认证，请前往实名认证", "取消", "确定", new DialogUtil.OnAlertListener() {
                            @Override
                            public void onAlert() {
                                //去认证
                                Intent intent = new Intent(mContext, RealNameAuthActivity.class);
                                // The auth extra tells RealNameAuthActivity the user is in the
                                // unverified state.
                                intent.putExtra("auth", "未认证");
                                mContext.startActivity(intent);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // JSON errors reuse onFailure, so they show the same network-error toast.
                    onFailure();
                }
            }

            @Override
            public void onFailure() {
                showCustomToast(R.string.network_exception);
            }
        });
    }

    /*
	 * 查询是否设置过支付密码
	 */
    private void query_is_set_pay_password() {
        String bIdentity_id = mSession.getbIdentity_id();

        StringBuilder sb = new StringBuilder();
        sb.append("service=query_is_set_pay_password");
        // The identity id is read from the session twice, once here and once into bIdentity_id for
        // the key, so both carry the same value.
        sb.append("&identity_id=" + mSession.getbIdentity_id());
        // 生成key
        sb.append("&key=" + Utils.getMD5("query_is_set_pay_password" + bIdentity_id + "YOUR_PRIVATE_KEY"));

        // The key is an MD5 of the service name, identity id and a fixed suffix joined with no
        // separators; the request carries both the plain identity id and this digest.
        CustomerPresenter.UserManage(mContext, QUrl.query_is_set_pay_password, sb.toString(), new CustomerPresenter.MemberRequest() {

            @Override
            public void onSuccess(int code, String msg, String ticket, String url) {
                // Only code 1 is examined: msg Y means a password already exists, N starts
                // set_pay_password, and any other msg is ignored.
                if (code == 1) {
                    if (msg.equals("Y")) {
                        showCustomToast("您已经设置支付密码");
                    } else if (msg.equals("N")) {
                        set_pay_password();
                    }
                }
            }

            @Override
            public void onFailure(int info) {
                // The int from the presenter is passed straight to showCustomToast, the same
                // overload used with string resource ids elsewhere.
                showCustomToast(info);
            }

        });

    }

}
