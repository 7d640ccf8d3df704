/*
 * Tab content that only inflates the treat layout; it keeps no state and reads no intent extras.
 */
package com.obnovan.wzt.main.diagnose.tabhost;

import android.app.Activity;
import android.os.Bundle;

import com.obnovan.wzt.R;

/**
 * 「已看诊」 tab of DiagnoseMainActivity.
 */
public class TreatActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.treat);
	}

}
