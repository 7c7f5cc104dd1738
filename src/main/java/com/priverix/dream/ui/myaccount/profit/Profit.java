/*
 * Holds one income entry parsed from JSON; date takes log_time over date over hour, since later
 * keys overwrite earlier ones.
 */
package com.priverix.dream.ui.myaccount.profit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收益对象
 */
public class Profit {
	public double income;
	public String date;
	
	public Profit(JSONObject s) throws JSONException{
		income = s.getDouble("income");
		if(s.has("hour"))
			date = s.getString("hour")+":00";
		if(s.has("date"))
			date = s.getString("date");
		if(s.has("log_time"))
			date = s.getString("log_time");
	}
	
}
