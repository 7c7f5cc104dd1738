/*
 * Turns one bank_list entry from the server into a plain data holder: get reads four string keys
 * and throws JSONException when any of them is missing, while card_type is always set to the same
 * fixed label.
 */
package com.priverix.dream.ui.myaccount.bankcard;

import org.json.JSONException;
import org.json.JSONObject;

public class BankCardInfo {
	public String bank_name;
	public String card_type;
	public String card;
	public String picurl;
	public String bank_username;

	public static BankCardInfo get(JSONObject object) throws JSONException {
		BankCardInfo mBankCardInfo = new BankCardInfo();
		mBankCardInfo.bank_name = object.getString("bank_name");
		mBankCardInfo.card_type = "借记卡";
		mBankCardInfo.card = object.getString("card");
		mBankCardInfo.picurl = object.getString("picurl");
		mBankCardInfo.bank_username = object.getString("bank_username");
		return mBankCardInfo;
	}
}
