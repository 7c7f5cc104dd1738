/*
 * Holds one row of a fans or following list: nickname, short profile, avatar address, follow flag
 * and user id, as getters and setters with no logic.
 */
package com.priverix.dream.ui.myaccount.fansandattention;

/**
 * 粉丝/关注列表的一行
 */
public class FansAndAttentionInfo {
	private String nickname;// 昵称
	private String subject;// 个人简介
	private String background;// 头像地址
	private int is_attention;// 1表示已关注
	private String uid;// 用户id

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBackground() {
		return background;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public int getIs_attention() {
		return is_attention;
	}

	public void setIs_attention(int is_attention) {
		this.is_attention = is_attention;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
