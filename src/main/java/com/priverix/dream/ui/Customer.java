/*
 * Static UI helpers that call CustomerPresenter and act on its result codes. Depending on the
 * code, they show a toast, open WebActivity with a URL, or open HtmlActivity with raw HTML.
 * Failures arrive as a string resource id, which is shown as a toast.
 */
package com.priverix.dream.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.priverix.dream.common.Utils;

public class Customer {
    public static final String KEY = "YOUR_API_KEY";
    
    /**
     * 用户开卡/绑卡
     * @param context 上下文
     * @param qUrl 链接
     * @param param 请求参数
     */
    public static void UserManage(final Context context,String qUrl, String param) {
    	// Every success code shows msg, including code 100, which also carries a card id that this
    	// helper does not use.
    	CustomerPresenter.UserManage(context, qUrl, param, new CustomerPresenter.MemberRequest() {
			
			@Override
			public void onSuccess(int info, String msg, String card, String url) {
				Utils.showCustomToast(context, msg);
			}
			
			@Override
			public void onFailure(int info) {
				Utils.showCustomToast(context, info);
			}
		});
    }
    
    public static void PasswordManage(final Context context,String qUrl, String param) {
    	CustomerPresenter.PasswordManage(context, qUrl, param, new CustomerPresenter.MemberRequest() {
			
			@Override
			public void onSuccess(int info, String msg, String card, String url) {
				// Code 1 carries a URL and code 2 carries an HTML page in msg. Code 3 carries only
				// a message, and this helper ignores it.
				if (info == 1) {
					Utils.showCustomToast(context, msg);
                    // The cast in the finish call needs context to be an Activity.
                    Intent i = new Intent(context, WebActivity.class);
                    i.putExtra("http_url", url);
                    context.startActivity(i);
                    ((Activity) context).finish();
				}else if (info == 2) {
					Intent i = new Intent(context, HtmlActivity.class);
					i.putExtra("html", msg);
					context.startActivity(i);
				}
			}
			
			@Override
			public void onFailure(int info) {
				// info is a string resource id here, not a result code.
				Utils.showCustomToast(context, info);
			}
		});
    }
    
    public static void OrderManage(final Context context,String qUrl, String param) {
    	CustomerPresenter.OrderManage(context, qUrl, param, new CustomerPresenter.OrderRequest() {
			
			@Override
			public void onSuccess(int info, Object obj) {
				// For code 1, obj is the server message. For code 2, obj is the raw HTML page.
				if (info == 1) {
					Utils.showCustomToast(context, (String)obj);
				}else if (info == 2) {
					Intent i = new Intent(context, HtmlActivity.class);
					i.putExtra("html", (String)obj);
					context.startActivity(i);
				}
			}
			
			@Override
			public void onFailure(int info) {
				Utils.showCustomToast(context, info);
			}
		});
    }
}
