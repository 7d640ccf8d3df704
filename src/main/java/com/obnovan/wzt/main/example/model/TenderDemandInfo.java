/*
 * Plain holder for one tender demand: the poster's nickname and avatar, a title, an amount and a
 * remark, all kept as strings exactly as set, with no parsing or checks.
 */
package com.obnovan.wzt.main.example.model;

/**
 * The demand of a tender.
 */
public class TenderDemandInfo {

	private String nickname;
	private String title;
	/**
	 * Kept as text, so any arithmetic needs parsing first.
	 */
	private String money;
	private String remark;
	private String avatar;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
