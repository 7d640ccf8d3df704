/*
 * Login response wrapper whose data carries the UserInfo holding the token, null until set.
 */
package com.obnovan.wzt.main.example.model;

import com.obnovan.wzt.base.BaseModel;

/**
 * 登录
 */
public class UserResInfo extends BaseModel {

	private static final long serialVersionUID = 1L;

	private UserInfo data;

	public UserInfo getData() {
		return data;
	}

	public void setData(UserInfo data) {
		this.data = data;
	}
}
