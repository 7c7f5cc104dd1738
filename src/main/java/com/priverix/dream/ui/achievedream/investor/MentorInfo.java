/*
 * Plain holder for one mentor's id, avatar, nickname, tag and introduction, each kept as a string
 * in a package-private field with a public getter and setter. It has no logic of its own, and each
 * field stays null until its setter is called.
 */
package com.priverix.dream.ui.achievedream.investor;

public class MentorInfo {
	String mentor_id;// 导师id
	String mentor_avatar;// 导师头像
	String mentor_alias;// 导师昵称
	String mentor_tag;// 导师标签
	String mentor_info;// 导师介绍

	public String getMentor_id() {
		return mentor_id;
	}

	public void setMentor_id(String mentor_id) {
		this.mentor_id = mentor_id;
	}

	public String getMentor_avatar() {
		return mentor_avatar;
	}

	public void setMentor_avatar(String mentor_avatar) {
		this.mentor_avatar = mentor_avatar;
	}

	public String getMentor_alias() {
		return mentor_alias;
	}

	public void setMentor_alias(String mentor_alias) {
		this.mentor_alias = mentor_alias;
	}

	public String getMentor_tag() {
		return mentor_tag;
	}

	public void setMentor_tag(String mentor_tag) {
		this.mentor_tag = mentor_tag;
	}

	public String getMentor_info() {
		return mentor_info;
	}

	public void setMentor_info(String mentor_info) {
		this.mentor_info = mentor_info;
	}
}
