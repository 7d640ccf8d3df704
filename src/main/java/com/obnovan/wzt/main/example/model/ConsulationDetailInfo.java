package com.obnovan.wzt.main.example.model;

import java.util.List;

/**
 * One consultation, the data of /DoctorConsultation/getConsultationDetail.
 * adopt_uid is the uid of the adopted answer; pic is null when the question has no pictures.
 */
public class ConsulationDetailInfo {

	private String content;
	private String majName;
	private String count;
	private String thumb_avatar;
	private String adopt_uid;
	private List<Pic> pic;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMajName() {
		return majName;
	}

	public void setMajName(String majName) {
		this.majName = majName;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getThumb_avatar() {
		return thumb_avatar;
	}

	public void setThumb_avatar(String thumb_avatar) {
		this.thumb_avatar = thumb_avatar;
	}

	public String getAdopt_uid() {
		return adopt_uid;
	}

	public void setAdopt_uid(String adopt_uid) {
		this.adopt_uid = adopt_uid;
	}

	public List<Pic> getPic() {
		return pic;
	}

	public void setPic(List<Pic> pic) {
		this.pic = pic;
	}

	/**
	 * One picture of the question.
	 */
	public static class Pic {

		private String path;

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}
	}
}
