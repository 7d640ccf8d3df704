/*
 * Grid adapter that draws each entry of a path list: the literal "add" as an add icon, an http URL
 * from ImageCache or through ImageDownload, and any other path as a local file. Web images,
 * whether cached or just downloaded, are also written once to the SD card by saveForUpload. The
 * list is held by reference, so the owner's changes show after notifyDataSetChanged.
 */
package com.obnovan.wzt.main.me.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obnovan.wzt.R;
import com.obnovan.wzt.tool.Util;
import com.obnovan.wzt.tool.cache.ImageCache;
import com.obnovan.wzt.tool.cache.ImageCallbackListener;
import com.obnovan.wzt.tool.cache.ImageDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * 图片格子: 网络图片(http), 本地图片路径, 以及最后的 "add" 添加按钮.
 * 网络图片下载后另存到 SD卡/stzx_hospital/文件名, 保存时从那里上传.
 */
public class ImageAdapter extends BaseAdapter {

	private Activity activity;
	private List<String> list;
	private ImageCallbackListener callback;

	public ImageAdapter(Activity activity, List<String> list, ImageCallbackListener callback) {
		this.activity = activity;
		this.list = list;
		this.callback = callback;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.gridview, parent, false);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.gridview_iv);
		final String path = list.get(position);
		// Tag joins position and path, so the same path at two positions gets two distinct tags;
		// e.g. position 2 and /a.jpg give "2/a.jpg".
		imageView.setTag(position + path);
		if ("add".equals(path)) {
			imageView.setImageResource(R.drawable.grid_add);
			return convertView;
		}
		Bitmap bitmap = ImageCache.getInstance().get(path);
		if (path != null && path.startsWith("http")) {
			if (bitmap != null) {
				saveForUpload(path, bitmap);
			} else {
				new ImageDownload(new ImageCallbackListener() {

					@Override
					public void imageLoaded(Bitmap loaded, Object tag) {
						saveForUpload(path, loaded);
						callback.imageLoaded(loaded, tag);
					}
				}).execute(path, position + "", "SOFT");
			}
		} else if (bitmap == null && path != null) {
			// A local path missing from the cache is decoded on every getView call; a null result
			// leaves the cell blank.
			bitmap = BitmapFactory.decodeFile(path);
		}
		imageView.setImageBitmap(bitmap);
		return convertView;
	}

	/**
	 * 存为 SD卡/stzx_hospital/<url最后一段>, 已存在则不再保存
	 */
	private void saveForUpload(String url, Bitmap bitmap) {
		File file = new File(Util.getSdPath() + "/stzx_hospital/" + url.substring(url.lastIndexOf("/") + 1));
		if (file.exists()) {
			return;
		}
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			// Format follows the extension: .png is written as PNG, anything else as JPEG at
			// quality 100.
			bitmap.compress(file.getName().toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Removes a partly written file so the exists check above does not keep it.
			file.delete();
		}
	}
}
