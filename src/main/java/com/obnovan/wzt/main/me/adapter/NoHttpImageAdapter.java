/*
 * Grid adapter that decodes each list entry as a file path and shows the result, reusing
 * convertView rows; it has no cache, so each bind reads the file again.
 */
package com.obnovan.wzt.main.me.adapter;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obnovan.wzt.R;

import java.util.List;

/**
 * 本地图片格子(拍照/相册的文件路径), 路径为 null 时格子为空
 */
public class NoHttpImageAdapter extends BaseAdapter {

	private Activity activity;
	private List<String> list;

	public NoHttpImageAdapter(Activity activity, List<String> list) {
		this.activity = activity;
		this.list = list;
	}

	/**
	 * Replaces the reference only; the grid redraws after the owner calls notifyDataSetChanged.
	 */
	public void setList(List<String> list) {
		this.list = list;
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
		String path = list.get(position);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.gridview_iv);
		// A path that decodeFile cannot read also yields null, so a missing file and a null entry
		// look the same.
		imageView.setImageBitmap(path == null ? null : BitmapFactory.decodeFile(path));
		return convertView;
	}
}
