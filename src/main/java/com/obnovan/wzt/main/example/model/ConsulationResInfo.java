/*
 * A reply envelope that holds one page of ConsulationInfo rows in data, plus the lastPage flag.
 */
package com.obnovan.wzt.main.example.model;

import com.obnovan.wzt.base.BaseModel;

import java.util.List;

/**
 * 咨询列表; lastPage "1" means more pages follow.
 */
public class ConsulationResInfo extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * This is a string, not a boolean; "1".equals(lastPage) also copes with null.
	 */
	private String lastPage;
	private List<ConsulationInfo> data;

	public String getLastPage() {
		return lastPage;
	}

	public void setLastPage(String lastPage) {
		this.lastPage = lastPage;
	}

	public List<ConsulationInfo> getData() {
		return data;
	}

	public void setData(List<ConsulationInfo> data) {
		this.data = data;
	}
}
