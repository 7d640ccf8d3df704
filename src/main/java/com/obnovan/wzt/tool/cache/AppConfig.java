package com.obnovan.wzt.tool.cache;

import android.app.Activity;

public class AppConfig {

	/** 登录页, LoginActivity 启动时设置 */
	public static Activity MAIN;
}
