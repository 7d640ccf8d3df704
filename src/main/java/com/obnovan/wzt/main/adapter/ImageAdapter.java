/*
 * A Gallery adapter that shows one image per url, reusing any ImageView handed back and loading
 * through the shared AsyncImageLoader. The trimmed url is stored as the view's tag, and the
 * callback sets the image only while the tag still holds that url.
 */
package com.obnovan.wzt.main.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.obnovan.wzt.tool.AsyncImageLoader;

import java.util.List;

/**
 * 大图浏览, 每个url一张图. url 由 ", " 拼接而来, 所以先去掉空格.
 * current 为起始位置, 由调用方 setSelection.
 */
public class ImageAdapter extends BaseAdapter {

	private Context context;
	private List<String> urls;

	public ImageAdapter(Context context, List<String> urls, int current) {
		this.context = context;
		this.urls = urls;
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ImageView imageView;
		if (convertView instanceof ImageView) {
			imageView = (ImageView) convertView;
		} else {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,
					Gallery.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		// Trimming drops the blank left by the ", " joining, e.g. " b.jpg" becomes "b.jpg".
		final String url = urls.get(position).trim();
		imageView.setTag(url);
		Drawable drawable = AsyncImageLoader.getInstance().loadDrawable(url, new AsyncImageLoader.ImageCallback() {

			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				// 视图已被复用给别的url时不设置
				if (imageUrl.equals(imageView.getTag())) {
					imageView.setImageDrawable(imageDrawable);
				}
			}
		});
		// A null result clears a reused view's old image until the callback supplies the new one.
		imageView.setImageDrawable(drawable);
		return imageView;
	}
}
