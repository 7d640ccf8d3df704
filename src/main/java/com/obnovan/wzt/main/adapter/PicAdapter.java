/*
 * Fills a grid of pictures from a list of Pic entries. Each cell shows its bitmap from the shared
 * image cache unrounded or, on a miss, starts a background download with "SOFT" as the third
 * argument. setList stores the caller's list object itself. The count and binding code accept a
 * null list.
 */
package com.obnovan.wzt.main.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obnovan.wzt.R;
import com.obnovan.wzt.main.example.model.ConsulationDetailInfo.Pic;
import com.obnovan.wzt.tool.Util;
import com.obnovan.wzt.tool.cache.ImageCache;
import com.obnovan.wzt.tool.cache.ImageCallbackListener;
import com.obnovan.wzt.tool.cache.ImageDownload;

import java.util.ArrayList;
import java.util.List;

public class PicAdapter extends BaseAdapter {

	private List<Pic> list = new ArrayList<Pic>();
	public List<Pic> getList() {
		return list;
	}

	public void setList(List<Pic> list) {
		// Keeps the caller's reference, so later edits to that list show after the next refresh;
		// null gives a count of 0.
		this.list = list;
	}

	private Context context;
	
	private ImageCallbackListener callbackListener;
	
	public PicAdapter(Context context, ImageCallbackListener callbackListener){
		this.context = context;
		this.callbackListener = callbackListener;
	}
	
	@Override
	public int getCount() {
		int count = 0;
		if(list != null){
			count = list.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null list; otherwise List.get throws for a position outside the list.
		return list!=null? list.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if(convertView != null){
			holder = (ViewHolder) convertView.getTag();
		}else{
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.me_tender_detail_grid_item, null);
			holder.tenderPic = (ImageView) convertView.findViewById(R.id.me_denter_detail_grid_pic);
			convertView.setTag(holder);
		}
		
		// With no entries the inflated cell is returned unbound.
		if(list != null && !list.isEmpty()){
			try {
				Pic info = list.get(position);
				if(info != null){
					String picUrl = info.getPath();
					if(Util.isNotBlank(picUrl)){
						holder.tenderPic.setTag(position+picUrl);
						Bitmap bitmap  = ImageCache.getInstance().get(picUrl);
						if(bitmap != null){
							holder.tenderPic.setImageBitmap(bitmap);
						}else{
							// No placeholder is set on a miss, so a recycled cell shows its
							// previous picture until something replaces it.
							if(callbackListener != null){
								new ImageDownload(callbackListener).execute(picUrl, position+"", "SOFT");
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return convertView;
	}

	static class ViewHolder {
		ImageView tenderPic;
	}
}
