/*
 * Keeps images fetched from URLs as PNG files in a cache folder on external storage, each named by
 * the MD5 hex of its URL, so the same URL always maps to the same file. Callers check
 * existLocalPortrait, read with getLocalPortraitDrawable and store with saveBitmap.
 */
package com.obnovan.wzt.tool;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 网络图片在SD卡上的本地副本, 文件名为 md5(url)
 */
public class DownloadImagerUtil {

	public static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps negative bytes positive, so each byte gives exactly two
				// hex digits, e.g. -1 gives ff, and the 16-byte digest yields 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	private static File localFile(String url) {
		return new File(Util.getSdPath() + "/stzx_hospital/cache/" + md5(url));
	}

	public static boolean existLocalPortrait(String url) {
		return url != null && localFile(url).exists();
	}

	public static Drawable getLocalPortraitDrawable(String url) {
		return Drawable.createFromPath(localFile(url).getPath());
	}

	/**
	 * 保存到本地; drawable 为 null(下载失败)时什么也不做
	 */
	public static void saveBitmap(Drawable drawable, String url) {
		if (!(drawable instanceof BitmapDrawable) || url == null) {
			return;
		}
		File file = localFile(url);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			((BitmapDrawable) drawable).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			// A partly written file is removed so that existLocalPortrait does not report it.
			file.delete();
		}
	}
}
