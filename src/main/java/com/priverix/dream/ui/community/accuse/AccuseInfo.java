/*
 * Parses one report reason from JSON. value is what AccuseActivity sends as type_id. Both keys are
 * required, and a missing one throws JSONException.
 */
package com.priverix.dream.ui.community.accuse;

import org.json.JSONException;
import org.json.JSONObject;

public class AccuseInfo {

	public String title;
	public String value;

	public static AccuseInfo get(JSONObject obj) throws JSONException {
		AccuseInfo info = new AccuseInfo();
		info.title = obj.getString("title");
		info.value = obj.getString("value");
		return info;
	}
}
