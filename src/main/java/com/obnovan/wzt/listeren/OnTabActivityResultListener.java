package com.obnovan.wzt.listeren;

import android.content.Intent;

/**
 * Takes the same arguments as Activity.onActivityResult; data carries the result Intent.
 */
public interface OnTabActivityResultListener {
	public void onTabActivityResult(int requestCode, int resultCode, Intent data);
}
