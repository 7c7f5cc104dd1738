/*
 * Holds one bank offered for selection: id, logo address, name and bank code, with getters and
 * setters only; the grid cell draws only the logo and name.
 */
package com.priverix.dream.ui.myaccount.bankcard;

/**
 * 可选择的银行
 */
public class BankGridViewInfo {
	private String bank_id;
	private String bank_img_url;
	private String bank_name;
	private String bankcode;

	public String getBank_id() {
		return bank_id;
	}

	public void setBank_id(String bank_id) {
		this.bank_id = bank_id;
	}

	public String getBank_img_url() {
		return bank_img_url;
	}

	public void setBank_img_url(String bank_img_url) {
		this.bank_img_url = bank_img_url;
	}

	public String getBank_name() {
		return bank_name;
	}

	public void setBank_name(String bank_name) {
		this.bank_name = bank_name;
	}

	public String getBankcode() {
		return bankcode;
	}

	public void setBankcode(String bankcode) {
		this.bankcode = bankcode;
	}
}
