/*
 * Response model for the department list: a page flag plus a list of departments, each an id and a
 * name, all strings stored by setters and returned by getters unchanged.
 */
package com.obnovan.wzt.main.example.model;

import com.obnovan.wzt.base.BaseModel;

import java.util.List;

/**
 * 科室列表 (/major/majorList); lastPage "1" means more pages follow.
 */
public class MajorTypeResInfo extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept as the raw string from the response; nothing in this class compares or parses it.
	 */
	private String lastPage;
	/**
	 * Null until setData is called; the list is stored by reference as passed, not copied.
	 */
	private List<MajorTypeInfo> data;

	public String getLastPage() {
		return lastPage;
	}

	public void setLastPage(String lastPage) {
		this.lastPage = lastPage;
	}

	public List<MajorTypeInfo> getData() {
		return data;
	}

	public void setData(List<MajorTypeInfo> data) {
		this.data = data;
	}

	/**
	 * One department.
	 */
	public static class MajorTypeInfo {

		private String id;
		private String name;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
