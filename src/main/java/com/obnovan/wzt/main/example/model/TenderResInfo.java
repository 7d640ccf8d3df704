/*
 * Response model for a page of tenders: a page flag and the list of TenderInfo rows, both stored
 * by setters as passed and null until set.
 */
package com.obnovan.wzt.main.example.model;

import com.obnovan.wzt.base.BaseModel;

import java.util.List;

/**
 * 招标列表; lastPage "1" means more pages follow.
 */
public class TenderResInfo extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String lastPage;
	private List<TenderInfo> data;

	public String getLastPage() {
		return lastPage;
	}

	public void setLastPage(String lastPage) {
		this.lastPage = lastPage;
	}

	public List<TenderInfo> getData() {
		return data;
	}

	public void setData(List<TenderInfo> data) {
		this.data = data;
	}
}
