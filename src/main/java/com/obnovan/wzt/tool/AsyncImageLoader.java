/*
 * Caches image drawables in two tiers and loads missing ones off the UI thread. getBitmap checks a
 * byte-bounded LruCache first, then a 40-entry access-ordered map of soft references, and entries
 * pushed out of the first tier drop into the second. On a miss, the load methods fetch through
 * loadImageFromUrl on a new thread or a five-thread pool. They store the result with putBitmap and
 * post it through a Handler made on the calling thread, which passes it to a callback or sets it
 * into an ImageView.
 */
package com.obnovan.wzt.tool;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageLoader {

	/**
	 * Hard cache budget in bytes, 1024 × 1024 × 16 = 16,777,216, measured by sizeOf rather than by
	 * entry count.
	 */
	private final int hardCachedSize = 1024 * 1024 * 16;
	private final LruCache<String, Drawable> sHardBitmapCache = new LruCache<String, Drawable>(
			hardCachedSize) {
		@Override
		public int sizeOf(String key, Drawable value) {
			// Assumes every cached Drawable is a BitmapDrawable; any other kind throws
			// ClassCastException here. A 100×100 ARGB_8888 bitmap gives 400 row bytes × 100 rows =
			// 40,000.
			BitmapDrawable b = (BitmapDrawable) value;
			return b.getBitmap().getRowBytes() * b.getBitmap().getHeight();

		}

		// LruCache calls this on eviction and also when put replaces a key or remove drops one, so
		// the old drawable moves to the soft tier in each case.
		@Override
		protected void entryRemoved(boolean evicted, String key,
				Drawable oldValue, Drawable newValue) {
			// 硬引用缓存区满，将一个最不经常使用的oldvalue推入到软引用缓存区

			Log.v("tag", "hard cache is full , push to soft cache");
			synchronized (sSoftBitmapCache) {
				sSoftBitmapCache.put(key, new SoftReference<Drawable>(
						oldValue));
			}
		}
	};

	/**
	 * Null drawables, such as from a failed load, are not cached and return false.
	 */
	public boolean putBitmap(String url, Drawable drawable) {
		if (drawable != null) {
			synchronized (sHardBitmapCache) {
				sHardBitmapCache.put(url, drawable);
				Log.v("tag", "sHardBitmapCache reference 已经缓存bitmap");
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns null when neither tier holds the url or its soft reference has been cleared.
	 */
	@SuppressWarnings("unused")
	public Drawable getBitmap(String url) {

		// 先从硬引用缓存中获取
		synchronized (sHardBitmapCache) {
			final Drawable bitmap = sHardBitmapCache.get(url);
			if (bitmap != null) {
				return bitmap;
			}
		}

		// 接着从软引用中获取
		synchronized (sSoftBitmapCache) {
			SoftReference<Drawable> bitmapReference = sSoftBitmapCache.get(url);
			if (bitmapReference != null) {
				final Drawable bitmap = bitmapReference.get();
				if (bitmap != null) {
					return bitmap;
				} else {
					Log.v("tag", "soft reference 已经被回收");
					// Drops the cleared reference so the dead key stops counting toward the
					// 40-entry limit.
					sSoftBitmapCache.remove(url);
				}
			}
		}

		return null;
	}

	private static final int SOFT_CACHE_CAPACITY = 40;
	/**
	 * The third constructor argument true orders entries by access, so the eldest is the least
	 * recently read or written.
	 */
	@SuppressWarnings("serial")
	private static final LinkedHashMap<String, SoftReference<Drawable>> sSoftBitmapCache = new LinkedHashMap<String, SoftReference<Drawable>>(
			SOFT_CACHE_CAPACITY, 0.75f, true) {

		@Override
		public SoftReference<Drawable> put(String key,
				SoftReference<Drawable> value) {
			return super.put(key, value);
		}

		// 若已经超过软引用能缓存的最大值，就将最不经常使用的删除
		@Override
		protected boolean removeEldestEntry(
				Map.Entry<String, SoftReference<Drawable>> eldest) {
			// Runs after each insertion, so the 41st entry removes the least recently used one and
			// at most 40 remain.
			if (size() > SOFT_CACHE_CAPACITY) {
				Log.v("tag", "Soft Reference limit , purge one");
				return true;
			}
			return false;
		}
	};

	private HashMap<String, SoftReference<Drawable>> imageCache ;
	static AsyncImageLoader instance;

	private String getKey(String imageUrl) {
		return DownloadImagerUtil.md5(imageUrl);
	}

	public static AsyncImageLoader getInstance() {
		if (instance == null) {
			instance = new AsyncImageLoader();
		}
		return instance;
	}

	/**
	 * Returns a cached drawable at once; otherwise returns null and later calls imageCallback on
	 * the calling thread, with null if loading failed.
	 */
	public Drawable loadDrawable(final String imageUrl,
			final ImageCallback imageCallback) {
		Drawable bitmap = getBitmap(imageUrl);
		// 现在在软引用缓存中查询是否有bitmap对象
		if (bitmap != null) {
			return bitmap;
		} else {
			// A Handler built without a Looper argument binds to the current thread's Looper, so
			// this must be called on a thread that has one, such as the main thread.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
				}
			};
			new Thread() {
				@Override
				public void run() {
					Drawable drawable = loadImageFromUrl(imageUrl);
					putBitmap(imageUrl, drawable);
					Message message = handler.obtainMessage(0, drawable);
					handler.sendMessage(message);
				}
			}.start();
			return null;
		}

	}

	/**
	 * Same lookup as loadDrawable, but sets the image into view itself and runs misses on the
	 * shared pool instead of a new thread per request.
	 */
	public Drawable loadDrawablePool(final String imageUrl,
			final ImageView view, final ImageCallback1 imageCallback) {
		Drawable bitmap = getBitmap(imageUrl);
		// 现在在软引用缓存中查询是否有bitmap对象
		if (bitmap != null) {
			view.setImageDrawable(bitmap);
		} else {
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					view.setImageDrawable((Drawable) message.obj);
				}
			};
			cachedThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					Drawable drawable = loadImageFromUrl(imageUrl);
					putBitmap(imageUrl, drawable);
					Message message = handler.obtainMessage(0, drawable);
					handler.sendMessage(message);
				}
			});
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * Holds five threads; further loads wait in its queue until one is free.
	 */
	private ExecutorService cachedThreadPool = Executors.newFixedThreadPool(5);

	/**
	 * 从网络url读取或者本地图片，读取并保存
	 */
	public static Drawable loadImageFromUrl(String url) {
		Drawable drawable;

		// A locally stored copy wins over the network, and only network downloads are written back
		// through saveBitmap.
		if (DownloadImagerUtil.existLocalPortrait(url)) {
			Log.i("---------------", "file");
			drawable = DownloadImagerUtil.getLocalPortraitDrawable(url);
		} else {
			URL m_url;
			InputStream m_input = null;
			try {
				m_url = new URL(url);
				m_input = m_url.openStream();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// OutOfMemoryError while decoding a large image becomes a null result instead of
			// ending the worker thread.
			try {
				drawable = Drawable.createFromStream(m_input, "src");
			} catch (OutOfMemoryError e) {
				drawable = null;
				e.printStackTrace();
			}
			if (m_input != null) {
				try {
					m_input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			Log.i("---------------", "file1");
			
			DownloadImagerUtil.saveBitmap(drawable, url);
		}
		return drawable;
	}

	public interface ImageCallback1 {

		public void imageLoaded(Drawable imageDrawable, String imageUrl,
				ImageView imageView);
	}

	/**
	 * Like loadDrawablePool, but bitmaps pass through ImageHelper.toRoundBitmap before display;
	 * the cache keeps the unrounded drawable, so rounding repeats on every hit.
	 */
	public Drawable toround_loadDrawablePool(final String imageUrl,
			final ImageView view, final ImageCallback1 imageCallback) {
		Drawable bitmap = getBitmap(imageUrl);

		// 现在在软引用缓存中查询是否有bitmap对象
		if (bitmap != null) {
			BitmapDrawable bb = (BitmapDrawable) bitmap;
			Bitmap cc = bb.getBitmap();
			Bitmap roundBitmap = ImageHelper.toRoundBitmap(cc);
			view.setImageBitmap(roundBitmap);
		} else {
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					// A failed load clears the view instead of leaving a previous image in it.
					if (message.obj != null) {
						view.setImageBitmap(ImageHelper.toRoundBitmap(((BitmapDrawable) message.obj).getBitmap()));
					} else {
						view.setImageDrawable(null);
					}
				}
			};
			cachedThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					Drawable drawable = loadImageFromUrl(imageUrl);
					putBitmap(imageUrl, drawable);
					Message message = handler.obtainMessage(0, drawable);
					handler.sendMessage(message);
				}
			});
			bitmap = null;
		}
		return bitmap;
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);

	}

}
