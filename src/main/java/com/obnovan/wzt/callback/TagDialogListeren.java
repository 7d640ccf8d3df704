/*
 * Callback telling whether a dialog was confirmed, with an optional object.
 */
package com.obnovan.wzt.callback;

public interface TagDialogListeren {
	public void dialogResult(boolean ifSureAction,Object object);
}
