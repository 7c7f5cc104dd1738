/*
 * Holds one repayment entry parsed from the plan JSON. `get` copies the required fields, the
 * optional overdue fee and the caller-supplied row number, and starts the entry unchecked.
 */
package com.priverix.dream.ui.myaccount.achievedreammoney;

import org.json.JSONException;
import org.json.JSONObject;

public class AchieveDreamMoneyInfo {
	
	public int list_no;
	public String date;
	public Double sum;
	public int status;
	public String text;
	public String zhinajin;
	public boolean isChecked;
	
	
	/**
	 * `date`, `sum`, `status` and `text` throw `JSONException` if absent. `zhinajin` stays null
	 * when there is no `overdue` key.
	 */
	public static AchieveDreamMoneyInfo get(JSONObject json, int list_no) throws JSONException {
		AchieveDreamMoneyInfo info = new AchieveDreamMoneyInfo() ;
		info.list_no = list_no ;
		info.date = json.getString("date");
		info.sum = json.getDouble("sum");
		info.status = json.getInt("status");
		info.text = json.getString("text") ;
		if (json.has("overdue"))
			info.zhinajin = json.getString("overdue") ;
		info.isChecked = false ;
		return info ;
	}
}
