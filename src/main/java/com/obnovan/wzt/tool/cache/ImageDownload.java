/*
 * Runs UrlToBitmap off the main thread, stores any result in ImageCache under the URL, then hands
 * it to the listener on the main thread.
 */
package com.obnovan.wzt.tool.cache;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.obnovan.wzt.tool.UrlToBitmap;

/**
 * execute(url, 位置, 缓存方式"LRU"/"SOFT"): 后台下载图片, 以url为key放入 ImageCache,
 * 再在主线程回调 imageLoaded(bitmap, 位置+url). 下载失败时不回调.
 */
public class ImageDownload extends AsyncTask<String, Void, Bitmap> {

	private ImageCallbackListener listener;
	private String tag;

	public ImageDownload(ImageCallbackListener listener) {
		this.listener = listener;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		// The parameters are url, position and mode; the tag puts the position before the url,
		// e.g. 3 and a.png give 3a.png.
		tag = params[1] + params[0];
		Bitmap bitmap = UrlToBitmap.GetLocalOrNetBitmap(params[0]);
		ImageCache.getInstance().put(params[0], bitmap, params[2]);
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			listener.imageLoaded(bitmap, tag);
		}
	}
}
