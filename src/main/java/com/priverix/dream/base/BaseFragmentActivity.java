/*
 * Base activity for screens that host fragments. It sets up the Context, loading dialog and
 * Session on creation and reports each pause and resume to the analytics agent. It also offers the
 * same loading and toast helpers as the fragment base. Subclasses supply initView and initEvent.
 */
package com.priverix.dream.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.priverix.dream.Session;
import com.priverix.dream.common.Utils;
import com.priverix.dream.common.widget.FlippingLoadingDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * 带Fragment的底层Activity (与BaseActivity相同的公共方法)
 */
public abstract class BaseFragmentActivity extends FragmentActivity {
    public Context mContext;
    public FlippingLoadingDialog mLoadingDialog;
    public Session mSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These fields are set before super.onCreate, so anything that runs during it, such as
        // restored fragments reaching back to the activity, already finds them.
        mContext = this;
        mLoadingDialog = new FlippingLoadingDialog(mContext, "");
        mSession = Session.get(mContext);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each pause report is matched by the resume report below, keeping the analytics agent's
        // timing paired with the activity lifecycle.
        MobclickAgent.onPause(mContext);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(mContext);
    }

    // 显示加载动画
    protected void showLoadingDialog(String msg) {
        // null leaves the previous text in place.
        if (msg != null) {
            mLoadingDialog.setText(msg);
        }
        mLoadingDialog.show();
    }

    // 隐藏加载动画
    protected void dismissLoadingDialog() {
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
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
}
