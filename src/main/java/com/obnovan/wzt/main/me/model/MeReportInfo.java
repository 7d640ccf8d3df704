/*
 * Holds one order evaluation: order code, text, time, star grade and the evaluator's phone, id and
 * avatar, all strings kept as set.
 */
package com.obnovan.wzt.main.me.model;

/**
 * One evaluation of an order (/tender/listAppraise); grade is "1"…"5" stars.
 */
public class MeReportInfo {

	private String ordercode;
	private String content;
	private String time;
	/**
	 * A string, so a star count must be parsed from it first, and a value outside "1"…"5" is not
	 * rejected here.
	 */
	private String grade;
	/**
	 * Kept exactly as set; nothing here formats it.
	 */
	private String phone;
	private String userId;
	private String thumb_avatar;

	public String getOrdercode() {
		return ordercode;
	}

	public void setOrdercode(String ordercode) {
		this.ordercode = ordercode;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getThumb_avatar() {
		return thumb_avatar;
	}

	public void setThumb_avatar(String thumb_avatar) {
		this.thumb_avatar = thumb_avatar;
	}
}
