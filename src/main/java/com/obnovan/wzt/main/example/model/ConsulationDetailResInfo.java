/*
 * A reply envelope that carries one ConsulationDetailInfo in data, beside the msg status inherited
 * from BaseModel.
 */
package com.obnovan.wzt.main.example.model;

import com.obnovan.wzt.base.BaseModel;

/**
 * 咨询详情
 */
public class ConsulationDetailResInfo extends BaseModel {

	private static final long serialVersionUID = 1L;

	private ConsulationDetailInfo data;

	public ConsulationDetailInfo getData() {
		return data;
	}

	public void setData(ConsulationDetailInfo data) {
		this.data = data;
	}
}
