/*
 * Holds only the session token, null until setToken stores one.
 */
package com.obnovan.wzt.main.example.model;

/**
 * The logged-in user.
 */
public class UserInfo {

	private String token;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
