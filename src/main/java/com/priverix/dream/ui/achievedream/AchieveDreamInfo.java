/*
 * A plain data holder for one project in the list. Its package-private fields are read and written
 * through getters and setters that store values as given, without checks.
 */
package com.priverix.dream.ui.achievedream;

/**
 * 助力圆梦列表中的一个项目
 */
public class AchieveDreamInfo {
	String subject;// 项目标题
	String percetange;// 年化收益
	String month;// 期限
	String nickname;// 梦客昵称
	double money;// 圆梦金额
	String head_img;// 头像
	int progress;// 完成百分比
	String shop_id;
	String aid;// 项目id

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getPercetange() {
		return percetange;
	}

	public void setPercetange(String percetange) {
		this.percetange = percetange;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	public String getHead_img() {
		return head_img;
	}

	public void setHead_img(String head_img) {
		this.head_img = head_img;
	}

	public int getProgress() {
		return progress;
	}

	/**
	 * No range check is made, so a value outside 0 to 100 is kept as is.
	 */
	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}
}
