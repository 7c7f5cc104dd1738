/*
 * Routes a WebView's navigation and page events into abstract hooks that a concrete client fills
 * in. Every link click goes to LoadUrl instead of the WebView. Page start triggers onStarted and
 * then showProgress. Page finish hides the progress before AddInteractive attaches the page's
 * interactions. The remaining abstract methods are the actions those interactions lead to.
 */
package com.priverix.dream.base;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 底层WebViewClient: 页面内的跳转交给LoadUrl, 页面开始/结束时显示/隐藏进度,
 * 页面加载完后调用AddInteractive (页面的JS交互在那里添加)
 */
public abstract class BaseWebViewClient extends WebViewClient {

    public BaseWebViewClient() {
        super();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true tells the WebView not to load the url itself. Whether and how the url is
        // loaded is decided entirely in LoadUrl.
        LoadUrl(url);
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        onStarted(view, url);
        showProgress();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Progress is hidden before AddInteractive runs, so the hook always sees the page in its
        // finished state.
        dismissProgress();
        AddInteractive(view);
    }

    // 显示加载进度
    public abstract void showProgress();

    // 页面开始加载
    public abstract void onStarted(WebView view, String url);

    // 隐藏加载进度
    public abstract void dismissProgress();

    // 注册
    public abstract void Registration(String result);

    // 充值
    public abstract void Recharge(String result);

    // 打开新页面
    public abstract void OpenNew(String result);

    // 新订单
    public abstract void NewOrder(String result);

    // 页面内跳转的链接
    public abstract void LoadUrl(String url);

    // 去商城
    public abstract void GoShop(String result);

    // 去详情
    public abstract void GoDetails(String result);

    // 去购物车
    public abstract void GoCart();

    // 弹出提示
    public abstract void GetAlert(String result);

    // 绑定
    public abstract void Binding(String result);

    // 加入购物车
    public abstract void AddToCart(String result);

    // 添加页面交互
    public abstract void AddInteractive(WebView view);
}
