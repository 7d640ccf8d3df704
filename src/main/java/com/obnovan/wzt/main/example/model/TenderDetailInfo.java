/*
 * Holds one bid on a tender: the bidder's account, id, avatar and bid time, plus a status code and
 * its label, all plain strings set and read without checks.
 */
package com.obnovan.wzt.main.example.model;

/**
 * One bidder of a tender; bidstatus is the label of bidstatus_id ("1"…"7").
 */
public class TenderDetailInfo {

	private String account;
	private String user_id;
	/**
	 * Text as set; not parsed here.
	 */
	private String bidtime;
	/**
	 * Set independently of bidstatus_id, so a caller that changes one must update the other
	 * itself.
	 */
	private String bidstatus;
	private String bidstatus_id;
	private String avatar;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getBidtime() {
		return bidtime;
	}

	public void setBidtime(String bidtime) {
		this.bidtime = bidtime;
	}

	public String getBidstatus() {
		return bidstatus;
	}

	public void setBidstatus(String bidstatus) {
		this.bidstatus = bidstatus;
	}

	public String getBidstatus_id() {
		return bidstatus_id;
	}

	public void setBidstatus_id(String bidstatus_id) {
		this.bidstatus_id = bidstatus_id;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
