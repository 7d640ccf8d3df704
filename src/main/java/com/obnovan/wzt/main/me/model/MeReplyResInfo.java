/*
 * Response model for the doctor's replied consultations: a page flag plus a list of MeReplyInfo
 * rows, each holding the asker, time, content and status as strings.
 */
package com.obnovan.wzt.main.me.model;

import com.obnovan.wzt.base.BaseModel;

import java.util.List;

/**
 * 我的回复 (/DoctorConsultation/doctorReplayList); lastPage "1" means more pages follow.
 */
public class MeReplyResInfo extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Raw flag from the response; nothing here compares it.
	 */
	private String lastPage;
	/**
	 * Null until set, and stored by reference as passed.
	 */
	private List<MeReplyInfo> data;

	public String getLastPage() {
		return lastPage;
	}

	public void setLastPage(String lastPage) {
		this.lastPage = lastPage;
	}

	public List<MeReplyInfo> getData() {
		return data;
	}

	public void setData(List<MeReplyInfo> data) {
		this.data = data;
	}

	/**
	 * One consultation the doctor replied to; status "1" resolved, "0" pending.
	 */
	public static class MeReplyInfo {

		private String id;
		private String uid;
		private String nickname;
		/**
		 * Time as text; not parsed here.
		 */
		private String add_time;
		private String content;
		/**
		 * Status is text, so check it with equals against "1" or "0" rather than parsing it.
		 */
		private String status;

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

		public String getAdd_time() {
			return add_time;
		}

		public void setAdd_time(String add_time) {
			this.add_time = add_time;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}
	}
}
