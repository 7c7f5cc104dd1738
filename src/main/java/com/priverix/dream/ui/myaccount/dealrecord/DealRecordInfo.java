/*
 * Holds one transaction record, filled from one JSON object of the order log reply.
 */
package com.priverix.dream.ui.myaccount.dealrecord;

import org.json.JSONException;
import org.json.JSONObject;

public class DealRecordInfo {
    public String subject;  //标题
    public double order_sum; //金额
    public String time;  //时间
    public String is_pay; //状态
    public String url;  //链接

    /**
     * Every field is required: a missing key throws JSONException, and DealRecordActivity turns
     * that into a network-error toast.
     */
    public static DealRecordInfo get(JSONObject json) throws JSONException {
        DealRecordInfo info =new DealRecordInfo();
        info.subject=json.getString("subject");
        info.order_sum=json.getDouble("order_sum");
        info.time=json.getString("time");
        info.is_pay=json.getString("is_pay");
        info.url=json.getString("url");
        return info;
    }
}
