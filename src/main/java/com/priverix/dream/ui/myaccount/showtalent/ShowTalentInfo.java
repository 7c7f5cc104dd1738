/*
 * Holds one talent post read from a JSON object, with counts and flags kept as strings and albums
 * kept as the raw JSON array.
 */
package com.priverix.dream.ui.myaccount.showtalent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowTalentInfo {
	public String praisenum;
	public String content;
	public String commentnum;
	public String time;
	public String is_praise;
	public String talent_id;
	public JSONArray albums;
	/**
	 * Every key is required: org.json getString and getJSONArray throw JSONException when a key is
	 * missing.
	 */
	public static ShowTalentInfo get(JSONObject jsonObject) throws JSONException{
		ShowTalentInfo info = new ShowTalentInfo();
		info.praisenum = jsonObject.getString("praisenum");
		info.content = jsonObject.getString("content");
		info.commentnum = jsonObject.getString("commentnum");
		info.time = jsonObject.getString("time");
		info.is_praise = jsonObject.getString("is_praise");
		info.talent_id = jsonObject.getString("talent_id");
		info.albums = jsonObject.getJSONArray("albums");
		return info;
	}
}
