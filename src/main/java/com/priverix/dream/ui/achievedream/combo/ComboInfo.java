/*
 * Plain holder for one grid entry. ComboActivity fills the picture url, name and target url from
 * each server item's picurl, subject and url fields, and its adapter reads the picture and name
 * back for display.
 */
package com.priverix.dream.ui.achievedream.combo;

public class ComboInfo {
	public String combo_picurl;
	public String combo_name;
	public int combo_like_num;
	public String url;

	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getCombo_picurl() {
		return combo_picurl;
	}
	public void setCombo_picurl(String combo_picurl) {
		this.combo_picurl = combo_picurl;
	}
	public String getCombo_name() {
		return combo_name;
	}
	public void setCombo_name(String combo_name) {
		this.combo_name = combo_name;
	}
	public int getCombo_like_num() {
		return combo_like_num;
	}
	public void setCombo_like_num(int combo_like_num) {
		this.combo_like_num = combo_like_num;
	}
}
