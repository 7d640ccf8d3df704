package com.obnovan.wzt.base;

/**
 * 
 * 
 * @ClassDescription: interface of base use
 * 
 */
public interface BaseInterface {

	/**
	 * send request method
	 */
	public void sendRequest();
	
	/**
	 * init the data and flush 
	 */
	public void initListView(boolean ifFristInit);
}
