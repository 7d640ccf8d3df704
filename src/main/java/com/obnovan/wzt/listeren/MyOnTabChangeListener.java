/*
 * Callback interface with one method that takes a tab index.
 */
package com.obnovan.wzt.listeren;

public interface MyOnTabChangeListener {
	public void onTabChange(int index);
}
