/*
 * Wraps POST requests made through QHttpClient and turns each reply into small integer codes for
 * callback interfaces. A reply that contains "</html>" is handed on as raw HTML with code 2.
 * Otherwise the reply is treated as a JSONObject. A JSONException is sent to the handler's own
 * onFailure, so a malformed reply reaches the caller as R.string.network_exception, the same as a
 * network failure.
 */
package com.priverix.dream.ui;

import android.content.Context;

import com.solvidor.dream.R;
import com.priverix.dream.common.QHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerPresenter {
    
    /**
     * info is a result code, and card and url are "" when the reply has none. Failures pass a
     * string resource id.
     */
    public interface MemberRequest {
        void onSuccess(int info, String msg, String card, String url);
        void onFailure(int info);
    }
    
    /**
     * obj is a String: either the server message or an HTML page, depending on the code.
     */
    public interface OrderRequest {
    	void onSuccess(int info, Object obj);
        void onFailure(int info);
    }
    
    /**
     * 用户开卡/绑卡card_id
     * @param context 上下文
     * @param qUrl 链接
     * @param param 请求参数
     */
    public static void UserManage(final Context context,String qUrl, String param, final MemberRequest request) {
        
        QHttpClient.PostConnection(context, qUrl, param, new QHttpClient.ConnectionHandler() {
            @Override
            public void onSuccess(Object obj) {
                
                try {
                    JSONObject json = (JSONObject) obj;
                    // A reply with card_id gives code 100 plus the id. Otherwise it gives code 1
                    // with the message only.
                    if (json.has("card_id")) {
                        request.onSuccess(100, json.getString("msg"), json.getString("card_id"), "");
                    }else {
                        request.onSuccess(1, json.getString("msg"), "", "");
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                    // Routes a parse error to the same failure path as a network error.
                    onFailure();
                }
            }
            
            @Override
            public void onFailure() {
                request.onFailure(R.string.network_exception);
            }
        });
    }
    
    /**
     * 用户绑卡ticket
     * @param context 上下文
     * @param qUrl 链接
     * @param param 请求参数
     */
    public static void BindCard(final Context context,String qUrl, String param, final MemberRequest request) {
        
        QHttpClient.PostConnection(context, qUrl, param, new QHttpClient.ConnectionHandler() {
            @Override
            public void onSuccess(Object obj) {
                
                try {
                    JSONObject json = (JSONObject) obj;
                    if (json.has("ticket")) {
                        // Both branches give code 1. A caller can only tell a ticket reply by a
                        // non-empty card argument.
                        request.onSuccess(1, json.getString("msg"), json.getString("ticket"), "");
                    }else {
                        request.onSuccess(1, json.getString("msg"), "", "");
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                    onFailure();
                }
            }
            
            @Override
            public void onFailure() {
                request.onFailure(R.string.network_exception);
            }
        });
    }
    
    public static void PasswordManage(final Context context, String qUrl, String param, final MemberRequest request) {
        
        QHttpClient.PostConnection(context, qUrl, param, new QHttpClient.ConnectionHandler() {
            @Override
            public void onSuccess(Object obj) {
                
                // Checked before the cast because an HTML page arrives as a String.
                if (obj.toString().indexOf("</html>") != -1) {
                	request.onSuccess(2, (String)obj, "", "");
                }else{
                	try {
                        JSONObject json = (JSONObject) obj;
                        // Code 1 when the reply has a url, otherwise code 3 with the message only.
                        if (json.has("url")) {
                            request.onSuccess(1, json.getString("msg"), "", json.getString("url"));
                        }else {
                            request.onSuccess(3, json.getString("msg"), "", "");
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                        onFailure();
                    }
                }
            }
            
            @Override
            public void onFailure() {
                request.onFailure(R.string.network_exception);
            }
        });
    }
    
    public static void OrderManage(final Context context, String qUrl, String param, final OrderRequest request) {
        
        QHttpClient.PostConnection(context, qUrl, param, new QHttpClient.ConnectionHandler() {
            @Override
            public void onSuccess(Object obj) {
            	
                // The same HTML check as PasswordManage. An HTML page is passed as a String with
                // code 2.
                if (obj.toString().indexOf("</html>") != -1) {
                    request.onSuccess(2, (String) obj);
                }else{
                	try {
                        JSONObject json = (JSONObject) obj;
                        // A JSON reply always gives code 1 with msg, whatever its status field
                        // says.
                        request.onSuccess(1, json.getString("msg"));
                    }catch (JSONException e) {
                        e.printStackTrace();
                        onFailure();
                    }
                }
            	
            }
            
            @Override
            public void onFailure() {
                request.onFailure(R.string.network_exception);
            }
        });
    }
}
