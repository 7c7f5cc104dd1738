/*
 * Base class for the app's activities. onCreate fills the context, loading dialog and session
 * fields before the platform onCreate runs, and onPause/onResume report each page to Umeng
 * analytics. Subclasses supply initView and initEvent, and they get helpers for the title, loading
 * dialog, toasts, view visibility and navigation. Two payment-password flows post to the same
 * endpoint through CustomerPresenter and open any returned URL in WebActivity.
 */
package com.priverix.dream.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solvidor.dream.R;
import com.priverix.dream.Session;
import com.priverix.dream.common.QUrl;
import com.priverix.dream.common.Utils;
import com.priverix.dream.common.widget.FlippingLoadingDialog;
import com.priverix.dream.ui.CustomerPresenter;
import com.priverix.dream.ui.WebActivity;
import com.priverix.dream.ui.login.LoginActivity;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends Activity {
    public Context mContext;
    public FlippingLoadingDialog mLoadingDialog;
    public Session mSession;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These fields are set before super.onCreate, so anything run during the platform
        // onCreate, and all subclass code after its super call, sees a non-null context, dialog
        // and session.
        mContext = this;
        mLoadingDialog = new FlippingLoadingDialog(mContext, "");
        mSession = Session.get(mContext);
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(mContext);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(mContext);
    }

    // 设置Title
    protected void setTitle(String title) {
        // This needs a content view that holds an R.id.tv_title TextView; without one,
        // findViewById returns null and setText throws.
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(title);
    }

    // 显示加载动画
    protected void showLoadingDialog(String msg) {
        // A null msg keeps the dialog's current text, which starts as the empty string given in
        // onCreate.
        if (msg != null) {
            mLoadingDialog.setText(msg);
        }
        mLoadingDialog.show();
    }

    // 隐藏加载动画
    protected void dismissLoadingDialog() {
        // The isShowing check makes this safe to call when no dialog is up, for example from both
        // success and failure paths.
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * 关闭Activity
     *
     * @param view
     */
    public void finish(View view) {
        // It takes a View so a layout button can bind it directly as a click handler.
        finish();
    }

    /**
     * 初始化View
     */
    protected abstract void initView();

    /**
     * 初始化事件
     */
    protected abstract void initEvent();

    // 显示自定义Toast消息
    protected void showCustomToast(String msg) {
        Utils.showCustomToast(mContext, msg);
    }

    // 显示自定义Toast消息
    protected void showCustomToast(int resId) {
        Utils.showCustomToast(mContext, resId);
    }

    // 设置当前VIew对用户可见
    protected void setVisible(View... view) {
        // Every entry must be non-null; a null one throws partway through, after the earlier views
        // have already been changed.
        for (int i = 0; i < view.length; i++) {
            view[i].setVisibility(View.VISIBLE);
        }
    }

    // 设置当前VIew不可见
    protected void setInvisible(View... view) {
        for (int i = 0; i < view.length; i++) {
            view[i].setVisibility(View.INVISIBLE);
        }
    }

    // 隐藏当前View且不占位
    protected void setGone(View... view) {
        for (int i = 0; i < view.length; i++) {
            view[i].setVisibility(View.GONE);
        }
    }

    // 页面跳转
    protected void startActivity(Class<?> classs) {
        startActivity(new Intent(mContext, classs));
    }

    protected void gotoLogin() {
        Intent intent = new Intent(mContext, LoginActivity.class);
        // The is_return extra tells LoginActivity it was opened from here; this activity stays on
        // the back stack.
        intent.putExtra("is_return", true);
        startActivity(intent);
    }

    // 页面跳转
    protected void startActivityForResult(Class<?> classs, int code) {
        startActivityForResult(new Intent(mContext, classs), code);
    }

    // 设置支付密码
    protected void set_pay_password() {
        Utils.E("mSession.getbIdentity_id()------" + mSession.getbIdentity_id());
        String identity_id = mSession.getbIdentity_id();
        StringBuilder post = new StringBuilder();
        post.append("service=" + "set_pay_password");
        post.append("&identity_id=" + mSession.getbIdentity_id());
        // The key is the MD5 of the service name, identity id and sign key joined with no
        // separators, so it changes whenever the identity id does.
        post.append("&key=" + Utils.getMD5("set_pay_password" + identity_id + "YOUR_API_SIGN_KEY"));
        CustomerPresenter.PasswordManage(mContext, QUrl.set_pay_password, post.toString(),
                new CustomerPresenter.MemberRequest() {
                    @Override
                    public void onSuccess(int code, String msg,
                                          String ticket,
                                          String url) {
                        // url must be non-null. An empty url only shows the message; otherwise the
                        // page opens and this activity finishes.
                        if (!url.equals("")) {
                            showCustomToast(msg);
                            Intent intent = new Intent(mContext, WebActivity.class);
                            intent.putExtra("http_url", url);
                            startActivity(intent);
                            finish();
                        } else {
                            showCustomToast(msg);
                        }
                    }

                    @Override
                    public void onFailure(int servercode) {
                        // servercode is an int, so the int overload treats it as a string resource
                        // id.
                        showCustomToast(servercode);
                    }
                });
    }

    // 设置支付密码
    protected void set_pay_password_another() {
        // Unlike set_pay_password, this sends only identity_id with no service or key. It opens
        // the page for result with request code 0 and keeps this activity open, so a subclass's
        // onActivityResult can react when the user returns.
        Utils.E("mSession.getbIdentity_id()------" + mSession.getbIdentity_id());
        StringBuilder post = new StringBuilder();
        post.append("identity_id=" + mSession.getbIdentity_id());
        CustomerPresenter.PasswordManage(mContext, QUrl.set_pay_password, post.toString(),
                new CustomerPresenter.MemberRequest() {
                    @Override
                    public void onSuccess(int code, String msg,
                                          String ticket,
                                          String url) {
                        if (!url.equals("")) {
                            showCustomToast(msg);
                            Intent intent = new Intent(mContext, WebActivity.class);
                            intent.putExtra("http_url", url);
                            startActivityForResult(intent, 0);
                        } else {
                            showCustomToast(msg);
                        }
                    }

                    @Override
                    public void onFailure(int servercode) {
                        showCustomToast(servercode);
                    }
                });
    }
}
