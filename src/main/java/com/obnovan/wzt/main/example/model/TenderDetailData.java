/*
 * Holds one tender's detail for display: text fields of the tender and a list of its bids. Every
 * value is a string as set, including counts, amounts and times, so callers convert before
 * comparing or calculating. Nothing keeps bid_num in step with the size of bidList; each is set on
 * its own.
 */
package com.obnovan.wzt.main.example.model;

import java.util.List;

/**
 * A tender and its bidders, the data of /doctor/getTenderInfo. endtime is the display text
 * of the time left, endtime_timestamp its end; user_id is the patient who posted it.
 */
public class TenderDetailData {

	private String title;
	private String nickname;
	private String remark;
	private String endtime;
	/**
	 * A string, not a number, so parse it before comparing with the clock; neither this setter nor
	 * setEndtime updates the other field.
	 */
	private String endtime_timestamp;
	private String deposit;
	/**
	 * A count in text form, set separately from bidList.
	 */
	private String bid_num;
	private String orderid;
	private String createtime;
	private String user_id;
	/**
	 * Stored by reference as passed; null until set.
	 */
	private List<TenderDetailInfo> bidList;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getEndtime_timestamp() {
		return endtime_timestamp;
	}

	public void setEndtime_timestamp(String endtime_timestamp) {
		this.endtime_timestamp = endtime_timestamp;
	}

	public String getDeposit() {
		return deposit;
	}

	public void setDeposit(String deposit) {
		this.deposit = deposit;
	}

	public String getBid_num() {
		return bid_num;
	}

	public void setBid_num(String bid_num) {
		this.bid_num = bid_num;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public List<TenderDetailInfo> getBidList() {
		return bidList;
	}

	public void setBidList(List<TenderDetailInfo> bidList) {
		this.bidList = bidList;
	}
}
