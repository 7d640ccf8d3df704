/*
 * Static helpers for the app's screens: input checks by regular expression, conversion of
 * second-based timestamps, device queries for network, storage, status bar and keyboard, and file
 * helpers for camera and gallery pictures. Camera pictures go under the same external storage
 * root, from getSdPath, that the image cache uses.
 */
package com.obnovan.wzt.tool;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {

	/**
	 * 是否是合法的json对象
	 */
	public static boolean jsonValidate(String s) {
		if (s == null) {
			return false;
		}
		try {
			// Only a JSON object passes; a top-level array or bare value makes the constructor
			// throw, so the result is false.
			new JSONObject(s);
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	/**
	 * 非空且含有非空白字符
	 */
	public static boolean isNotBlank(String s) {
		return s != null && s.trim().length() > 0;
	}

	/**
	 * 当前是否有连接的网络
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 全部是数字
	 */
	public static boolean isNumeric(String s) {
		// At least one ASCII digit is needed, so an empty string fails, as does a sign or a
		// decimal point.
		return s != null && s.matches("[0-9]+");
	}

	/**
	 * 手机号码格式: 1开头的11位数字, 第二位3-9
	 */
	public static boolean verifyPhone(String s) {
		// matches needs the whole string to fit, so 13912345678 passes while 12912345678 or a
		// 12-digit number fails.
		return s != null && s.matches("1[3-9][0-9]{9}");
	}

	/**
	 * 秒级时间戳转为 yyyy-MM-dd HH:mm; 为空时返回空串, 不是数字时原样返回
	 */
	public static String timeStampForDate(String ts) {
		if (!isNumeric(ts)) {
			// null gives an empty string; other non-digit text, such as a value with a minus sign,
			// comes back unchanged.
			return ts == null ? "" : ts;
		}
		// Seconds are multiplied by 1000 to get milliseconds; the device's default time zone
		// applies, and Locale.CHINA only sets the formatting symbols.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(Long.parseLong(ts) * 1000L));
	}

	/**
	 * 截止时间(秒级时间戳)还未到
	 */
	public static boolean isNotOverdue(String endTimestamp) {
		if (!isNumeric(endTimestamp)) {
			return false;
		}
		// Compared in milliseconds with the current clock; non-numeric input counts as overdue.
		return Long.parseLong(endTimestamp) * 1000L > System.currentTimeMillis();
	}

	/**
	 * 状态栏高度(px)
	 */
	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the resource is missing, so 0 is returned in that case.
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	public static void hideSoftInputFromWindow(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * SD卡可用时才能拍照保存
	 */
	public static boolean isEnvironment(Context context) {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 把拍照返回的图片保存到SD卡, 返回文件路径, 失败返回null
	 */
	public static String getTaskPictrue(Bundle extras) {
		// The camera result carries its picture under the data key; a missing Bundle or key yields
		// null.
		Bitmap bitmap = extras == null ? null : (Bitmap) extras.get("data");
		if (bitmap == null) {
			return null;
		}
		File dir = new File(getSdPath() + "/stzx_hospital/");
		dir.mkdirs();
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return file.getAbsolutePath();
	}

	/**
	 * 相册返回的Uri转为文件路径
	 */
	public static String getSelectPictrue(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		// A file Uri already holds the path; other Uris are resolved through the media store's
		// DATA column, and an empty result gives null.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		String path = null;
		if (cursor.moveToFirst()) {
			path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
		}
		cursor.close();
		return path;
	}

	public static String getSdPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static String getVersionName(Context context) throws Exception {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	}

	public static String readTextFile(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		// All bytes are gathered before decoding, so a UTF-8 character split across two 1024-byte
		// reads still decodes correctly.
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
