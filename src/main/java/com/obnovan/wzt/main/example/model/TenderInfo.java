/*
 * Row model for one tender in a list, shared by the list responses named in its doc comment. It
 * stores eleven string fields straight through setters and getters. Numeric-looking values such as
 * money and bidnum are not parsed, and the status label is not derived from its code.
 */
package com.obnovan.wzt.main.example.model;

/**
 * One tender of a list (/doctor/getTenderList, /doctor/getMyBidList); bidstatus is the label
 * of bidstatus_id ("1"…"7").
 */
public class TenderInfo {

	/**
	 * Identifier of the tender, kept as text, so compare it with equals, not ==.
	 */
	private String id;
	private String nickname;
	private String money;
	/**
	 * A count as text, unrelated to any list in this class.
	 */
	private String bidnum;
	private String title;
	private String createtime;
	private String tag;
	private String avatar;
	/**
	 * Kept beside bidstatus_id rather than computed from it, so both must be set together.
	 */
	private String bidstatus;
	private String bidstatus_id;
	private String remark;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getBidnum() {
		return bidnum;
	}

	public void setBidnum(String bidnum) {
		this.bidnum = bidnum;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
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

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
