/*
 * Holds one investor row: ranking, phone, amount invested, term and user id, with getters and
 * setters for all of them except the user id, which can only be set.
 */
package com.priverix.dream.ui.achievedream.investor;

/**
 * 投资人
 */
public class InvestorInfo {
	int rank;// 排名
	String phone;// 投资人
	double money;// 投资金额
	String month;// 期限
	String aid;// 投资人的用户id

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}
}
