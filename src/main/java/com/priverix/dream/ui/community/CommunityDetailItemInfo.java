/*
 * Holds one comment entry as plain strings that callers fill and read back through getters and
 * setters. Nothing is parsed or checked here, so is_reply and the ids stay exactly as set, and an
 * unset field reads back as null.
 */
package com.priverix.dream.ui.community;

public class CommunityDetailItemInfo {

	/**
	 * These fields are package-private, so other classes in this package can read or write them
	 * directly without the accessors.
	 */
	String talent_id,customer_id,comment_id,comment_reply_uid,comment_reply_username;
	String is_reply;
	
	public String getIs_reply() {
		return is_reply;
	}

	public String getComment_reply_username() {
		return comment_reply_username;
	}

	public void setComment_reply_username(String comment_reply_username) {
		this.comment_reply_username = comment_reply_username;
	}

	public void setIs_reply(String is_reply) {
		this.is_reply = is_reply;
	}

	public String getCustomer_id() {
		return customer_id;
	}

	public void setCustomer_id(String customer_id) {
		this.customer_id = customer_id;
	}

	public String getComment_id() {
		return comment_id;
	}

	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}

	public String getTalent_id() {
		return talent_id;
	}

	public void setTalent_id(String talent_id) {
		this.talent_id = talent_id;
	}

	public String getComment_reply_uid() {
		return comment_reply_uid;
	}

	public void setComment_reply_uid(String comment_reply_uid) {
		this.comment_reply_uid = comment_reply_uid;
	}

	/**
	 * Unlike the fields above, these are public, so they can be set directly as well as through
	 * the setters.
	 */
	public String picurl, name;

	public String content;

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
