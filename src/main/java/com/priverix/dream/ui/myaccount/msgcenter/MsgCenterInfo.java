/*
 * Holds one message-center entry, filled from a JSON object by get.
 */
package com.priverix.dream.ui.myaccount.msgcenter;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgCenterInfo {

    public String huodongsubject, content, time, url, info_type, type, icon, talent_id, id;

    /**
     * Throws JSONException when huodongsubject, content, id, time or url is missing. info_type,
     * type, talent_id and icon stay null when absent.
     */
    public static MsgCenterInfo get(JSONObject obj) throws JSONException {
        MsgCenterInfo info = new MsgCenterInfo();
        info.huodongsubject = obj.getString("huodongsubject");
        info.content = obj.getString("content");
        info.id = obj.getString("id");
        info.time = obj.getString("time");
        info.url = obj.getString("url");
        if (obj.has("info_type"))
            info.info_type = obj.getString("info_type");
        if (obj.has("type"))
            info.type = obj.getString("type");
        if (obj.has("talent_id"))
            info.talent_id = obj.getString("talent_id");
        if (obj.has("icon"))
            info.icon = obj.getString("icon");
        return info;
    }

}
