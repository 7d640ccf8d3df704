package com.obnovan.wzt.base;

import java.io.Serializable;

/**
 * The common reply envelope of the server: msg is "2" on success. Replies that carry
 * data extend this class.
 */
public class BaseModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String msg;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
