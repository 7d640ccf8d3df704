/*
 * A process-wide bitmap cache keyed by URL, reached through getInstance. It holds bitmaps in a
 * size-bounded LruCache with strong references and in a HashMap of soft references that the
 * garbage collector may clear. put chooses the store by mode, and get checks the LRU store first.
 */
package com.obnovan.wzt.tool.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 内存图片缓存, 以图片url为key. 两级: "LRU"(头像, 强引用) 和 "SOFT"(图片, 软引用); get 两级都查
 */
public class ImageCache {

	private static ImageCache instance;

	/**
	 * The bound is an eighth of the heap in kilobytes, matched by sizeOf in kilobytes: a 64 MB
	 * heap allows 8192 KB of bitmaps.
	 */
	private final LruCache<String, Bitmap> lruCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount() / 1024;
		}
	};

	private final Map<String, SoftReference<Bitmap>> softCache = new HashMap<String, SoftReference<Bitmap>>();

	public static synchronized ImageCache getInstance() {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	/**
	 * 没有时返回 null
	 */
	public Bitmap get(String key) {
		if (key == null) {
			return null;
		}
		Bitmap bitmap = lruCache.get(key);
		if (bitmap != null) {
			return bitmap;
		}
		synchronized (softCache) {
			SoftReference<Bitmap> ref = softCache.get(key);
			// A reference that the collector has cleared returns null, the same as a miss.
			return ref == null ? null : ref.get();
		}
	}

	public void put(String key, Bitmap bitmap) {
		put(key, bitmap, "LRU");
	}

	/**
	 * mode 为 "SOFT" 时放入软引用缓存, 否则放入 LRU 缓存; key 或 bitmap 为 null 时不缓存
	 */
	public void put(String key, Bitmap bitmap, String mode) {
		if (key == null || bitmap == null) {
			return;
		}
		if ("SOFT".equals(mode)) {
			synchronized (softCache) {
				softCache.put(key, new SoftReference<Bitmap>(bitmap));
			}
		} else {
			lruCache.put(key, bitmap);
		}
	}
}
