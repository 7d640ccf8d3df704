/*
 * Tab content that only inflates the diagnose layout; it keeps no state and reads no intent
 * extras.
 */
package com.obnovan.wzt.main.diagnose.tabhost;

import android.app.Activity;
import android.os.Bundle;

import com.obnovan.wzt.R;

/**
 * 「出诊」 tab of DiagnoseMainActivity.
 */
public class DiagnoseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diagnose);
	}

}
