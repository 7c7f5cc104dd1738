/*
 * Holds one user who liked a post: nickname, picture address and customer id, kept as plain
 * getters and setters with no logic.
 */
package com.priverix.dream.ui.community.like;

/**
 * One user who liked a post, as listed by LikeActivity.
 */
public class LikeInfo {

	private String nickname;
	private String picurl;
	private String customer_id;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public String getCustomer_id() {
		return customer_id;
	}

	public void setCustomer_id(String customer_id) {
		this.customer_id = customer_id;
	}
}
