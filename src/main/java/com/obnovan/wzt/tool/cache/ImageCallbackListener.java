package com.obnovan.wzt.tool.cache;

import android.graphics.Bitmap;

/**
 * ImageDownload 下载完成后在主线程回调; tag 为 位置+url, 即下载前设在 ImageView 上的 tag
 */
public interface ImageCallbackListener {

	void imageLoaded(Bitmap bitmap, Object tag);
}
