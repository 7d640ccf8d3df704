/*
 * Response model for a page of evaluations: the page flag and a list of MeReportInfo rows, stored
 * as passed and null until set.
 */
package com.obnovan.wzt.main.me.model;

import com.obnovan.wzt.base.BaseModel;

import java.util.List;

/**
 * 我的评价; lastPage "1" means more pages follow.
 */
public class MeReportResInfo extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String lastPage;
	private List<MeReportInfo> data;

	public String getLastPage() {
		return lastPage;
	}

	public void setLastPage(String lastPage) {
		this.lastPage = lastPage;
	}

	public List<MeReportInfo> getData() {
		return data;
	}

	public void setData(List<MeReportInfo> data) {
		this.data = data;
	}
}
