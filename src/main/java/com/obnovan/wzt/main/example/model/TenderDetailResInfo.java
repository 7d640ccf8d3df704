/*
 * Response wrapper holding one tender's detail in data, which is null until setData stores the
 * object passed.
 */
package com.obnovan.wzt.main.example.model;

import com.obnovan.wzt.base.BaseModel;

/**
 * 招标详情
 */
public class TenderDetailResInfo extends BaseModel {

	private static final long serialVersionUID = 1L;

	private TenderDetailData data;

	public TenderDetailData getData() {
		return data;
	}

	public void setData(TenderDetailData data) {
		this.data = data;
	}
}
