/*
 * Holds one package of a dream's details: id, picture, name and page address, set through setters;
 * the fields are package-private with no getters.
 */
package com.priverix.dream.ui.achievedream;

/**
 * 圆梦详情中的一个套餐
 */
public class Taocan {
	String id;// 套餐id
	String picurl;// 套餐图片
	String subject;// 套餐名称
	String url;// 套餐页面地址

	public void setId(String id) {
		this.id = id;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
