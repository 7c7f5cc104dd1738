/*
 * Base fragment that prepares a Context, the Session and a loading dialog in onAttach, then builds
 * its view through the subclass's init. onCreateView returns mView right after init, so mView must
 * be assigned by the time init returns. The view lookup helper works only once mView is set. The
 * loading and toast helpers reuse the dialog and Context kept from onAttach.
 */
package com.priverix.dream.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priverix.dream.Session;
import com.priverix.dream.common.Utils;
import com.priverix.dream.common.widget.FlippingLoadingDialog;

/**
 * 底层Fragment: 子类在onCreateView中先给mView赋值, 再调用super.onCreateView
 */
public abstract class BaseFragment extends Fragment {
    public Context mContext;
    public FlippingLoadingDialog mLoadingDialog;
    public Session mSession;
    protected View mView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is kept as the Context, and the session and dialog are built from it, so
        // all three exist before onCreateView runs.
        mContext = activity;
        mSession = Session.get(mContext);
        mLoadingDialog = new FlippingLoadingDialog(mContext, "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        init();
        return mView;
    }

    /**
     * 初始化View和事件
     */
    protected abstract void init();

    // 在mView中查找控件
    protected View findViewById(int id) {
        // Throws NullPointerException if called before mView is assigned.
        return mView.findViewById(id);
    }

    // 显示加载动画
    protected void showLoadingDialog(String msg) {
        // null keeps the dialog's current text, which starts as the empty string given in
        // onAttach.
        if (msg != null) {
            mLoadingDialog.setText(msg);
        }
        mLoadingDialog.show();
    }

    // 隐藏加载动画
    protected void dismissLoadingDialog() {
        // The check lets this be called whether or not the dialog is showing.
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    // 显示自定义Toast消息
    protected void showCustomToast(String msg) {
        Utils.showCustomToast(mContext, msg);
    }

    // 显示自定义Toast消息
    protected void showCustomToast(int resId) {
        Utils.showCustomToast(mContext, resId);
    }
}
