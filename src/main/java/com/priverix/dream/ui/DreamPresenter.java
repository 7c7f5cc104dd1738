/*
 * Static request methods that POST to QUrl endpoints through QHttpClient and pass the parsed reply
 * to a callback interface. Success and failure travel separately. A network failure and a
 * JSONException both reach the callback's failure path, as R.string.network_exception or as code 0
 * with a fixed network-error message. login also stores the signed-in user in Session and in the
 * persisted SessionManager values. showShare reports only success to its callback; on failure it
 * shows a toast instead.
 */
package com.priverix.dream.ui;

import android.content.Context;

import com.solvidor.dream.R;
import com.priverix.dream.Session;
import com.priverix.dream.SessionManager;
import com.priverix.dream.common.QHttpClient;
import com.priverix.dream.common.QUrl;
import com.priverix.dream.common.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DreamPresenter {
    
    /**
     * loopArray is the reply's content array.
     */
    public interface HomePageRequest {
        void onSuccess(String agreement, String background, JSONArray loopArray);
        void onFailure(int info);
    }
    
    public interface MonthRequest {
        void onSuccess(JSONArray monthArray);
        void onFailure(int info);
    }
    
    /**
     * code is 1 for success and 0 otherwise, and info is the text to show.
     */
    public interface RegisterRequest {
        void onComplete(int code, String info);
    }
    
    public interface CommunityRequest {
        void onSuccess(int info, Object content);
        void onFailure(int info);
    }
    
    public interface TalentRequest {
        void onSuccess(int info, JSONObject content);
        void onFailure(int info);
    }
    
    /**
     * code is 1 or 0. The meaning of order and fee depends on the recharge flag given to
     * getOrderNo.
     */
    public interface RechargeOrWithdrawRequest {
        void onComplete(int code, String order, String fee);
    }
    
    /**
     * There is no failure method, so a caller gets no call when the request fails.
     */
    public interface ShareRequest {
        void onComplete(int code);
    }
    
    /**
     * 首页
     */
    public static void getHomePage(final Context context, final HomePageRequest request) {
        
        // Sent with an empty body.
        QHttpClient.PostConnection(context, QUrl.newindex_08, "", new QHttpClient.ConnectionHandler() {
            @Override
            public void onSuccess(Object obj) {
                
                try {
                    JSONObject json = (JSONObject) obj;
                    String jsonString = json + "";
                    Utils.getAllJsonData(jsonString, "qqq");
                    // Only content comes from the reply; agreement and background are always "" and
                    // "#ffffff".
                    request.onSuccess("", "#ffffff", json.getJSONArray("content"));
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
    
    /**
     * 产品及策略(定投档期，年化收益)
     */
    public static void getMonthAndPercent(final Context context, String param, final MonthRequest request) {
        
        QHttpClient.PostConnection(context, QUrl.productDetail, param, new QHttpClient.ConnectionHandler() {
            @Override
            public void onSuccess(Object obj) {
                
                try {
                    JSONObject json = (JSONObject) obj;
                    Utils.saveFile(json.toString(), "aaaaaaaaa");
                    // A missing cont object or guige array throws and takes the failure path.
                    request.onSuccess(json.getJSONObject("cont").getJSONArray("guige"));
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
    
    public static void registerOrFind(final Context context, String qUrl, String param, final RegisterRequest request) {
        
        QHttpClient.PostConnection(context, qUrl, param, new QHttpClient.ConnectionHandler() {
            @Override
            public void onSuccess(Object obj) {
                
                try {
                    JSONObject json = (JSONObject) obj;
                    // Any status other than 1 collapses to 0. For example, status 2 gives
                    // onComplete(0, info).
                    request.onComplete(json.getInt("status")!=1?0:1, json.getString("info"));
                }catch (JSONException e) {
                    e.printStackTrace();
                    onFailure();
                }
            }
            
            @Override
            public void onFailure() {
                request.onComplete(0, "网络异常，请稍候再试");
            }
        });
    }
    
    public static void login(final Context context, String param, final RegisterRequest request) {
        // Fetched before the request so the reply handler can fill it in.
        final Session session = Session.get(context);
        
        QHttpClient.PostConnection(context, QUrl.login, param, new QHttpClient.ConnectionHandler() {
            @Override
            public void onSuccess(Object obj) {
                
                try {
                    JSONObject json = (JSONObject) obj;
                    int status = json.getInt("status");
                    // If any key read below is missing, the JSONException skips the rest and
                    // reports failure. Setters that already ran keep their values.
                    if (status == 1) {
                        session.setToken(json.getString("token"));
                        session.setImgurl(json.getString("avatar"));
                        session.setUsername(json.getString("username"));
                        session.setAlias(json.getString("alias"));
                        session.setIs_verify(json.getInt("is_verify"));
                        session.setUid(json.getString("user_id"));
                        session.setIs_sina(json.getInt("is_sina"));
                        session.setbIdentity_id(json.getString("bIdentity_id"));
                        // The callback runs before setLogin(true) and the SessionManager writes
                        // below. Code inside it that reads the login flag sees the old value.
                        request.onComplete(1, json.getString("info"));
                        
                        session.setLogin(true);
                        
                        // Persists the fields that later sessions read from SessionManager, under
                        // its key constants.
                        SessionManager.get(context).writeIntegerKV(SessionManager.P_ISSINA, json.getInt("is_sina"));
                        SessionManager.get(context).writeStringKV(SessionManager.P_BIDENTITY_ID, json.getString("bIdentity_id"));
                        SessionManager.get(context).writeStringKV(SessionManager.P_UID, json.getString("user_id"));
                        SessionManager.get(context).writeBooleanKV(SessionManager.P_ISLOGIN, true);
                    }else {
                        request.onComplete(0, json.getString("info"));
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                    onFailure();
                }
            }
            
            @Override
            public void onFailure() {
                request.onComplete(0, "网络异常，请稍候再试");
            }
        });
    }
    
    /**
     * 梦想社区
     */
    public static void community(final Context context, String param, final CommunityRequest request) {
        
        // param becomes the order value. For example, "hot" gives the body
        // "type=community&order=hot".
        QHttpClient.PostConnection(context, QUrl.talent, "type=community&order=" + param, new QHttpClient.ConnectionHandler() {
            @Override
            public void onSuccess(Object obj) {
                try {
                    JSONObject json = (JSONObject) obj;
                    // Status 1 passes content; any other status reaches onSuccess with no content,
                    // and the callers act only on code 1. content is passed as an Object because
                    // its JSON type is not fixed here.
                    if (json.getInt("status") == 1) {
                        request.onSuccess(json.getInt("status"), json.get("content"));
                    }else {
                        request.onSuccess(json.getInt("status"), null);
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
    
    /**
     * 我的才艺
     */
    public static void showTalent(final Context context, String param, final TalentRequest request) {
        
        // param is sent as the whole body, unlike community, which builds its own body.
        QHttpClient.PostConnection(context, QUrl.talent, param, new QHttpClient.ConnectionHandler() {
            @Override
            public void onSuccess(Object obj) {
                try {
                    JSONObject json = (JSONObject) obj;
                    String jsonString = json + "";
                    Utils.saveFile(jsonString, "showt");
                    Utils.getAllJsonData(jsonString, "talent");
                    // A status other than 1 takes the failure path, as a network error does.
                    if (json.getInt("status") == 1) {
                        request.onSuccess(1, json.getJSONObject("content"));
                    }else {
                        onFailure();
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
    
    /**
     * 充值或提现下单
     */
    public static void getOrderNo(final Context context, String qUrl, String param, final boolean recharge,
            final RechargeOrWithdrawRequest request) {
        
        // The amount is sent as price. For example, param "100" gives the body "price=100".
        QHttpClient.PostConnection(context, qUrl, "price=" + param, new QHttpClient.ConnectionHandler() {
            @Override
            public void onSuccess(Object obj) {
                
                try {
                    JSONObject json = (JSONObject) obj;
                    if (json.getInt("status") == 1) {
                        // A recharge reply carries data as a string order plus paymethod in the
                        // fee slot. A withdraw reply carries a data object with order_id and fee.
                        // Code 1 comes only from here; a refusal or a failure gives code 0 with
                        // its message in the order slot.
                        if (recharge) {
                            request.onComplete(json.getInt("status"), json.getString("data"), json.getString("paymethod"));
                        }else {
                            JSONObject jsonObject = json.getJSONObject("data");
                            request.onComplete(json.getInt("status"), jsonObject.getString("order_id"), jsonObject.getString("fee"));
                        }
                    }else {
                        // The server's info text goes in the order slot, and fee is null.
                        request.onComplete(0, json.getString("info"), null);
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                    onFailure();
                }
            }
            
            @Override
            public void onFailure() {
                request.onComplete(0, "网络异常，请稍候再试", null);
            }
        });
    }
    
    /**
     * 是否需要分享
     */
    public static void showShare(final Context context, final ShareRequest request) {
        
        // Reads only is_share from the reply of the version_update endpoint.
        QHttpClient.PostConnection(context, QUrl.version_update, "", new QHttpClient.ConnectionHandler() {
            @Override
            public void onSuccess(Object obj) {
                try {
                    JSONObject json = (JSONObject) obj;
                    request.onComplete(json.getInt("is_share"));
                }catch (Exception e) {
                    e.printStackTrace();
                    onFailure();
                }
            }
            
            @Override
            public void onFailure() {
                // The callback is not told of the failure; the user sees only this toast.
                Utils.showCustomToast(context, R.string.network_exception);
            }
        });
    }
    
}
