/*
 * Callbacks for either taking a new picture or selecting an existing one.
 */
package com.obnovan.wzt.callback;

public interface PicPopListeren {
		public void takePic();
		public void selectPic();
}
