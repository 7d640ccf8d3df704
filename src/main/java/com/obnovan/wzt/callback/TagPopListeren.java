/*
 * Callback that delivers an image URL together with its chosen tag text.
 */
package com.obnovan.wzt.callback;

public interface TagPopListeren {
		public void getTag(String imgUrl,String myTag);
}
