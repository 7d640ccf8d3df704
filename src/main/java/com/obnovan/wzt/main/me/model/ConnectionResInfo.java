package com.obnovan.wzt.main.me.model;

import com.obnovan.wzt.base.BaseModel;

import java.util.List;

/**
 * 联系记录
 */
public class ConnectionResInfo extends BaseModel {

	private static final long serialVersionUID = 1L;

	private List<ConnectionInfo> data;

	public List<ConnectionInfo> getData() {
		return data;
	}

	public void setData(List<ConnectionInfo> data) {
		this.data = data;
	}
}
