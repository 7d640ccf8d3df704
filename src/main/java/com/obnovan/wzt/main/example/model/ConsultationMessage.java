/*
 * A plain bean for one chat message, with every value kept as the string the server sends.
 */
package com.obnovan.wzt.main.example.model;

/**
 * One message of a consultation chat (/DoctorConsultation/askByMe). pic_url is "0" when
 * there is no picture, else a JSON array of {mid_path, path, thumb_path}.
 */
public class ConsultationMessage {

	private String avatar;
	private String id;
	private String message;
	/**
	 * Check for "0" before parsing; only other values hold the JSON array of objects with
	 * mid_path, path and thumb_path.
	 */
	private String pic_url;
	private String thumb_avatar;
	private String time;
	private String uid;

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

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public String getThumb_avatar() {
		return thumb_avatar;
	}

	public void setThumb_avatar(String thumb_avatar) {
		this.thumb_avatar = thumb_avatar;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
