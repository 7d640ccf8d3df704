/*
 * Response model for an order's progress: an ordered list of steps, each with a name, a flag and a
 * deposit status, all strings stored as given.
 */
package com.obnovan.wzt.main.example.model;

import com.obnovan.wzt.base.BaseModel;

import java.util.List;

/**
 * 订单进度 (/doctor/getTenderProcess)
 */
public class TenderProcessResInfo extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Steps keep the order the list was set in; nothing here sorts them, and the list is null
	 * until set.
	 */
	private List<TenderProcessInfo> data;

	public List<TenderProcessInfo> getData() {
		return data;
	}

	public void setData(List<TenderProcessInfo> data) {
		this.data = data;
	}

	/**
	 * One step of the order: flag "0", "1" or "2", and the deposit status.
	 */
	public static class TenderProcessInfo {

		private String name;
		private String flag;
		/**
		 * Separate from flag; each step carries its own value.
		 */
		private String deposit_status;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getFlag() {
			return flag;
		}

		public void setFlag(String flag) {
			this.flag = flag;
		}

		public String getDeposit_status() {
			return deposit_status;
		}

		public void setDeposit_status(String deposit_status) {
			this.deposit_status = deposit_status;
		}
	}
}
