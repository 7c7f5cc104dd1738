/*
 * Turns one advertisement JSON object into a plain record holding a link type, link value, picture
 * URL, type and pid.
 */
package com.priverix.dream.common;

import org.json.JSONException;
import org.json.JSONObject;

public class Advert {
	public int link_type;
	public String link_value;
	public String picurl;
	public String type;
	public String pid;
	/**
	 * Every key is required: a missing key, or a link_type that is not numeric, makes org.json
	 * throw JSONException, so a partly filled Advert is never returned.
	 */
	public static Advert get(JSONObject jb) throws JSONException {
		Advert ad = new Advert();
		ad.link_value = jb.getString("link_value");
		ad.picurl = jb.getString("picurl");
		ad.link_type = jb.getInt("link_type");
		ad.type = jb.getString("type");
		ad.pid = jb.getString("pid");
		return ad;
	}
}
