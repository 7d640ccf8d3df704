package com.obnovan.wzt.listeren;

import android.content.Intent;

/**
 * Takes the same arguments as Activity.onActivityResult; duat carries the result Intent.
 */
public interface OnTabActivityResultListener {
	public void onTabActivityResult(int requestCode, int resultCode, Intent duat);
}
