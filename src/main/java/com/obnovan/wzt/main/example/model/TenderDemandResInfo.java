/*
 * Response wrapper that carries a single tender demand in data, which stays null until setData is
 * called.
 */
package com.obnovan.wzt.main.example.model;

import com.obnovan.wzt.base.BaseModel;

/**
 * 招标需求
 */
public class TenderDemandResInfo extends BaseModel {

	private static final long serialVersionUID = 1L;

	private TenderDemandInfo data;

	public TenderDemandInfo getData() {
		return data;
	}

	public void setData(TenderDemandInfo data) {
		this.data = data;
	}
}
