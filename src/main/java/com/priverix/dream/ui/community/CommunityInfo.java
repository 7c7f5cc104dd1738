/*
 * Builds a community post record from one JSON object through the static get factory, which copies
 * each key into a public field.
 */
package com.priverix.dream.ui.community;

import com.priverix.dream.common.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityInfo {

	public String uid, content;

	public int pic_height;

	public String commentnum, time;

	public int pic_width;

	public String talent_id, praisenum, picurl;

	public int is_praise;

	public static CommunityInfo get(JSONObject obj) throws JSONException {
		CommunityInfo info = new CommunityInfo();
		info.uid = obj.getString("uid");
		info.content = obj.getString("content");
		// pic_height and pic_width are optional and stay 0 when absent. Every other key is
		// required, and a missing one makes getString or getInt throw JSONException to the caller.
		if (obj.has("pic_height"))
			info.pic_height = obj.getInt("pic_height");
		info.commentnum = obj.getString("commentnum");
		info.time = obj.getString("time");
		if (obj.has("pic_width"))
			info.pic_width = obj.getInt("pic_width");
		info.talent_id = obj.getString("talent_id");
		info.praisenum = obj.getString("praisenum");
		// The raw picurl goes through Utils.dealPicurl before it is stored and logged.
		info.picurl = Utils.dealPicurl(obj.getString("picurl"));
		Utils.E("picurl----" + info.picurl);
		info.is_praise = obj.getInt("is_praise");
		return info;
	}

}
