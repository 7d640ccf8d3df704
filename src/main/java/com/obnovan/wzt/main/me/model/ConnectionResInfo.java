/*
 * Response model for a page of contact records: the page flag and a list of ConnectionInfo
 * messages, both kept as given and null until set.
 */
package com.obnovan.wzt.main.me.model;

import com.obnovan.wzt.base.BaseModel;

import java.util.List;

/**
 * 联系记录; lastPage "1" means more pages follow.
 */
public class ConnectionResInfo extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String lastPage;
	private List<ConnectionInfo> data;

	public String getLastPage() {
		return lastPage;
	}

	public void setLastPage(String lastPage) {
		this.lastPage = lastPage;
	}

	public List<ConnectionInfo> getData() {
		return data;
	}

	public void setData(List<ConnectionInfo> data) {
		this.data = data;
	}
}
