package com.obnovan.wzt.callback;

/**
 * index is a 1-based position as text, so "1" means the first item.
 */
public interface SingleListeren {
	/**
	 * selectResult
	 * 
	 * @param content
	 * @param index
	 * 
	 */
	public void selectResult(String content, String index);
}
