/*
 * A plain bean for one reply. Every value stays the string the server sent, so numbers and times
 * must be parsed by the reader, and any value may be null when the reply leaves it out.
 */
package com.obnovan.wzt.main.example.model;

/**
 * One reply to a consultation (/DoctorConsultation/getReplay); add_time is in epoch seconds.
 */
public class ConsulationDetailListInfo {

	/**
	 * Example: "1400000000" parsed with Long.parseLong and multiplied by 1000 gives the
	 * millisecond value that java.util.Date takes.
	 */
	private String add_time;
	private String avatar;
	private String id;
	private String info_id;
	private String message;
	private String real_name;
	private String reply_id;
	private String reply_uid;
	private String thumb_avatar;
	private String uid;

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getInfo_id() {
		return info_id;
	}

	public void setInfo_id(String info_id) {
		this.info_id = info_id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public String getReply_id() {
		return reply_id;
	}

	public void setReply_id(String reply_id) {
		this.reply_id = reply_id;
	}

	public String getReply_uid() {
		return reply_uid;
	}

	public void setReply_uid(String reply_uid) {
		this.reply_uid = reply_uid;
	}

	public String getThumb_avatar() {
		return thumb_avatar;
	}

	public void setThumb_avatar(String thumb_avatar) {
		this.thumb_avatar = thumb_avatar;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
