/*
 * Loads a bitmap either from a file path or over the network, with 10-second connect and read
 * timeouts for the network case.
 */
package com.obnovan.wzt.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URLConnection;
import java.net.URL;

public class UrlToBitmap {

	/**
	 * 读取本地路径或网络(http)地址的图片, 会阻塞, 不要在主线程调用; 失败返回 null
	 */
	public static Bitmap GetLocalOrNetBitmap(String url) {
		if (url == null) {
			return null;
		}
		// Both http and https addresses start with http; everything else is taken as a file path.
		if (!url.startsWith("http")) {
			return BitmapFactory.decodeFile(url);
		}
		try {
			URLConnection conn = new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
