/*
 * Holds the details of one bid: the tender's title and remark, the bidder's avatar, phone and
 * nickname, the bid's remark and status, and its pictures. Every field is a String except bid_pic,
 * a list of the nested TenderPic type. Getters and setters only read and assign fields, with no
 * checks or conversion, so any field never set stays null.
 */
package com.obnovan.wzt.main.me.model;

import java.util.List;

public class MeTenderDetailData {
	private String bid_id;
	private String userId;
	private String tender_title;
	private String tender_remark;
	private String bid_user_avatar;
	private String bid_user_telphone;
	private String bid_user_nickname;
	private String bid_remark;
	/**
	 * The status and its description are stored as separate strings; nothing here parses or links
	 * them.
	 */
	private String bid_status;
	private String bid_status_desc;
	/**
	 * Stays null until setBid_pic is called. The setter stores the given list reference itself, so
	 * later changes to that list show through getBid_pic.
	 */
	private List<TenderPic> bid_pic;
	
	public String getBid_id() {
		return bid_id;
	}

	public void setBid_id(String bid_id) {
		this.bid_id = bid_id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getBid_remark() {
		return bid_remark;
	}

	public void setBid_remark(String bid_remark) {
		this.bid_remark = bid_remark;
	}
	
	public String getTender_title() {
		return tender_title;
	}

	public void setTender_title(String tender_title) {
		this.tender_title = tender_title;
	}

	public String getTender_remark() {
		return tender_remark;
	}

	public void setTender_remark(String tender_remark) {
		this.tender_remark = tender_remark;
	}


	public String getBid_user_avatar() {
		return bid_user_avatar;
	}

	public void setBid_user_avatar(String bid_user_avatar) {
		this.bid_user_avatar = bid_user_avatar;
	}

	public String getBid_user_telphone() {
		return bid_user_telphone;
	}

	public void setBid_user_telphone(String bid_user_telphone) {
		this.bid_user_telphone = bid_user_telphone;
	}

	public String getBid_user_nickname() {
		return bid_user_nickname;
	}

	public void setBid_user_nickname(String bid_user_nickname) {
		this.bid_user_nickname = bid_user_nickname;
	}

	public List<TenderPic> getBid_pic() {
		return bid_pic;
	}

	public void setBid_pic(List<TenderPic> bid_pic) {
		this.bid_pic = bid_pic;
	}

	
	public String getBid_status_desc() {
		return bid_status_desc;
	}

	public void setBid_status_desc(String bid_status_desc) {
		this.bid_status_desc = bid_status_desc;
	}
	
	public String getBid_status() {
		return bid_status;
	}

	public void setBid_status(String bid_status) {
		this.bid_status = bid_status;
	}
	/**
	 * Static, so it can be created without a MeTenderDetailData instance. It holds one picture's
	 * id, full path and thumbnail path.
	 */
	public static  class TenderPic{
		
		private String pic_id;
		private String pic_path;
		private String pic_thumb_path;
		public String getPic_id() {
			return pic_id;
		}
		public void setPic_id(String pic_id) {
			this.pic_id = pic_id;
		}
		public String getPic_path() {
			return pic_path;
		}
		public void setPic_path(String pic_path) {
			this.pic_path = pic_path;
		}
		public String getPic_thumb_path() {
			return pic_thumb_path;
		}
		public void setPic_thumb_path(String pic_thumb_path) {
			this.pic_thumb_path = pic_thumb_path;
		}
		
	}
}
