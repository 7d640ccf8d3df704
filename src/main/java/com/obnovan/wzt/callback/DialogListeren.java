package com.obnovan.wzt.callback;

/**
 * 自定义弹框的监听结果
 * */
public interface DialogListeren {

	/**
	 * cancel or submit 
	 * */
	public void dialogResult(String result);
}
