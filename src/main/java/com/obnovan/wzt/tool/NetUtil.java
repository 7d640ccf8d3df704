/*
 * Shows two prompt dialogs and checks connectivity. showNoNetWork offers to open the system
 * network settings. showLoginMes stores the user's choice in the user_info preferences and opens
 * the login screen whichever button is pressed. checkNetType reports whether Wi-Fi or mobile data
 * is connected.
 */
package com.obnovan.wzt.tool;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.obnovan.wzt.callback.TagDialogListeren;
import com.obnovan.wzt.custom.view.TagDialog;
import com.obnovan.wzt.login.LoginActivity;

public class NetUtil {
	private static Uri PREFERRED_APN_URI = Uri
			.parse("content://telephony/carriers/preferapn");

	/**
	 * 无网络时提示去设置网络的dialog
	 * 
	 * @param context
	 */
	public static void showNoNetWork(final Activity context) {
		TagDialog dialog = new TagDialog(context, new TagDialogListeren() {
			
			@Override
			public void dialogResult(boolean istrue, Object object) {
				// Only the confirm button acts here; cancel does nothing in this listener.
				if (istrue) {
					Intent intent;
					// GINGERBREAD_MR1 is API 10, so API 11 and later open the general settings
					// screen, while older devices get an explicit component for the wireless
					// settings page.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
						intent = new Intent(Settings.ACTION_SETTINGS);
					} else {
						intent = new Intent();
						ComponentName comp = new ComponentName(
								"com.android.settings",
								"com.android.settings.WirelessSettings");
						intent.setComponent(comp);
						intent.setAction("android.intent.action.VIEW");
					}
					context.startActivity(intent);
				}
				
			}

		});
		dialog.setTitleStr("网络设置");
		dialog.setContentStr("当前无网络，是否设置？");
		dialog.setCancelStr("取消");
		dialog.setSureStr("设置");
		dialog.show();
	}
	
	/**
	 * 重新登录的dialog
	 */
	public static void showLoginMes(final Activity context) {
		TagDialog dialog = new TagDialog(context, new TagDialogListeren() {
			
			@Override
			public void dialogResult(boolean istrue, Object object) {
				// Either button leads to login: confirm stores isReLogin as "yes", and cancel
				// overwrites uid with an empty string.
				SharedPreferences sp = context.getSharedPreferences("user_info",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				if (istrue) {
					editor.putString("isReLogin", "yes");
				} else {
					editor.putString("uid", "");
				}
				// commit writes synchronously, so the values are saved before the login screen
				// starts.
				editor.commit();
				Intent intent = new Intent(context, LoginActivity.class);
				context.startActivity(intent);
				
			}

		});
		dialog.setTitleStr("登录提示");
		dialog.setContentStr("您的账号已在其他设备登录，是否重新登录？");
		dialog.setCancelStr("退出");
		dialog.setSureStr("重新登录");
		dialog.show();
	}

	/**
	 * 检查是否有WIFI或移动网络连接
	 * 
	 * @return 有网络连接时为true
	 */
	public static boolean checkNetType(Context context) {
		// True if either Wi-Fi or mobile is connected; both are queried even when Wi-Fi is already
		// connected.
		boolean result = false;
		boolean isWIFI = isWIFIConnectivity(context);
		boolean isMobile = isMobileConnectivity(context);
		if (isWIFI || isMobile) {
			result = true;
			if (isMobile) {
				readAPN(context);
			}
		}
		return result;
	}

	private static void readAPN(Context context) {
	}

	private static boolean isMobileConnectivity(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// getNetworkInfo returns null when the device lacks this network type, and that counts as
		// not connected.
		return activeInfo != null ? activeInfo.isConnected() : false;
	}

	private static boolean isWIFIConnectivity(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return activeInfo != null ? activeInfo.isConnected() : false;
	}
}
