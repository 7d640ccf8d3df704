/*
 * A plain bean for one list row, with all values kept as the strings the server sends.
 */
package com.obnovan.wzt.main.example.model;

/**
 * One consultation of the list (/DoctorConsultation/getDoctorList). time is in epoch
 * seconds, status "1" means resolved, uid is the patient who asked.
 */
public class ConsulationInfo {

	private String id;
	private String uid;
	private String nickname;
	private String content;
	/**
	 * Example: "1400000000" parsed with Long.parseLong and multiplied by 1000 gives the
	 * millisecond value that java.util.Date takes.
	 */
	private String time;
	private String count;
	private String majName;
	/**
	 * This is a string, so compare with "1".equals(status), which is also false for null.
	 */
	private String status;
	private String thumb_avatar;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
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

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getMajName() {
		return majName;
	}

	public void setMajName(String majName) {
		this.majName = majName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getThumb_avatar() {
		return thumb_avatar;
	}

	public void setThumb_avatar(String thumb_avatar) {
		this.thumb_avatar = thumb_avatar;
	}
}
