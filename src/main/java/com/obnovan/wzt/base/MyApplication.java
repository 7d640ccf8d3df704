/*
 * Application start-up that, when the error_collect string resource equals "1", initializes the
 * crash handler singleton with the application context and installs it as the process-wide default
 * uncaught-exception handler.
 */
package com.obnovan.wzt.base;

import android.app.Application;
import android.text.TextUtils;

import com.obnovan.wzt.R;

public class MyApplication extends Application {
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		//install the crash handler when error collection is enabled
		if(TextUtils.equals("1", getResources().getString(R.string.error_collect))){
			CrashHandler crashHandler=CrashHandler.getInstance();
			crashHandler.init(getApplicationContext());
			Thread.setDefaultUncaughtExceptionHandler(crashHandler);
		}
	}
	
	

}
