/*
 * View-based counterpart of the activity base class: a LinearLayout that inflates the given layout
 * into itself and offers the same title, loading-dialog, toast, visibility and navigation helpers.
 * The constructor fills context, session and dialog before inflating, so subclasses can use them
 * right after super(...). Its payment-password flow posts a signed request; if a URL comes back,
 * it opens the page and finishes the host activity.
 */
package com.priverix.dream.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvidor.dream.R;
import com.priverix.dream.Session;
import com.priverix.dream.common.QUrl;
import com.priverix.dream.common.Utils;
import com.priverix.dream.common.widget.FlippingLoadingDialog;
import com.priverix.dream.ui.CustomerPresenter;
import com.priverix.dream.ui.WebActivity;

public abstract class BaseLinearLayout extends LinearLayout {
    public Context mContext;
    public FlippingLoadingDialog mLoadingDialog;
    public Session mSession;

    public BaseLinearLayout(Context context, int layoutResID) {
        super(context);
        mContext = context;
        mSession = Session.get(context);
        mLoadingDialog = new FlippingLoadingDialog(mContext, "");
        // Inflating with this as the root makes the layout's views children of this one, so
        // findViewById here finds them, including tv_title in setTitle.
        LayoutInflater.from(context).inflate(layoutResID, this);
    }

    // 设置标题栏
    protected void setTitle(String title) {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(title);
    }

    // 加载等待
    protected void showLoadingDialog(String msg) {
        if (msg != null) {
            mLoadingDialog.setText(msg);
        }
        mLoadingDialog.show();
    }

    // 取消等待
    protected void dismissLoadingDialog() {
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    //初始化View
    protected abstract void initView();

    //初始化事件
    protected abstract void initEvent();

    // 页面跳转
    protected void startActivity(Class<?> classs) {
        // The activity is started from mContext, the context that was given to the constructor.
        mContext.startActivity(new Intent(mContext, classs));
    }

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

    // 设置支付密码
    protected void set_pay_password() {
        Utils.E("mSession.getbIdentity_id()------" + mSession.getbIdentity_id());
        String identity_id = mSession.getbIdentity_id();
        StringBuilder post = new StringBuilder();
        post.append("service=" + "set_pay_password");
        post.append("&identity_id=" + mSession.getbIdentity_id());
        // The key is the MD5 of the service name, identity id and sign key joined with no
        // separators.
        post.append("&key=" + Utils.getMD5("set_pay_password" + identity_id + "YOUR_API_SIGN_KEY"));
        CustomerPresenter.PasswordManage(mContext, QUrl.set_pay_password, post.toString(),
                new CustomerPresenter.MemberRequest() {
                    @Override
                    public void onSuccess(int code, String msg,
                                          String ticket,
                                          String url) {
                        // With a non-empty url, the message shows, the page opens and the host
                        // activity finishes. The finish step casts mContext to Activity, so the
                        // layout must be built with an Activity context or a ClassCastException is
                        // thrown.
                        if (!url.equals("")) {
                            showCustomToast(msg);
                            Intent intent = new Intent(mContext, WebActivity.class);
                            intent.putExtra("http_url", url);
                            mContext.startActivity(intent);
                            ((Activity) mContext).finish();
                        } else {
                            showCustomToast(msg);
                        }
                    }

                    @Override
                    public void onFailure(int servercode) {
                        // servercode goes to the int overload, which treats it as a string
                        // resource id.
                        showCustomToast(servercode);
                    }
                });
    }
}
