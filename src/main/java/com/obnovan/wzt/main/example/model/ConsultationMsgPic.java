/*
 * Data holder for one picture's three paths, each read and written through a plain getter and
 * setter pair with no checks, so any path may be null until set.
 */
package com.obnovan.wzt.main.example.model;

/**
 * One picture of a consultation message, in three sizes.
 */
public class ConsultationMsgPic {

	private String mid_path;
	private String path;
	private String thumb_path;

	public String getMid_path() {
		return mid_path;
	}

	public void setMid_path(String mid_path) {
		this.mid_path = mid_path;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getThumb_path() {
		return thumb_path;
	}

	public void setThumb_path(String thumb_path) {
		this.thumb_path = thumb_path;
	}
}
