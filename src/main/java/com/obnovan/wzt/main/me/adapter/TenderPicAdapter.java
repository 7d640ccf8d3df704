/*
 * Fills a grid with tender pictures, one image cell per TenderPic. setList swaps in the caller's
 * list. getView takes each picture from the ImageCache or, on a miss, blanks the cell and starts
 * an ImageDownload that reports to the constructor's listener.
 */
package com.obnovan.wzt.main.me.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obnovan.wzt.R;
import com.obnovan.wzt.main.me.model.MeTenderDetailData;
import com.obnovan.wzt.main.me.model.MeTenderDetailData.TenderPic;
import com.obnovan.wzt.tool.Util;
import com.obnovan.wzt.tool.cache.ImageCache;
import com.obnovan.wzt.tool.cache.ImageCallbackListener;
import com.obnovan.wzt.tool.cache.ImageDownload;

import java.util.ArrayList;
import java.util.List;

public class TenderPicAdapter extends BaseAdapter {
	
	private List<TenderPic> list;
	private Context context;
	private ImageCallbackListener callbackListener;
	
	public TenderPicAdapter(Context context, ImageCallbackListener callbackListener){
		
		this.list = new ArrayList<MeTenderDetailData.TenderPic>();
		this.context = context;
		this.callbackListener = callbackListener;
		
	}
	
	public List<TenderPic> getList(){
		
		return list;
		
	}
	
	public void setList(List<TenderPic> list){
		
		// Replaces the list reference instead of copying, so the adapter then shares the caller's
		// list and may hold null, which getCount and getItem handle.
		this.list = list;
	}
	
	@Override
	public int getCount() {

		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		if(convertView != null){
			
			holder = (ViewHolder) convertView.getTag();
			
		}else{
			
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.me_tender_detail_grid_item, null);
			
			holder.tenderPic = (ImageView) convertView.findViewById(R.id.me_denter_detail_grid_pic);
			
			convertView.setTag(holder);
			
		}
		
		if(list != null && !list.isEmpty()){
			
			// Any exception while binding, such as a position past the list's end, is printed and
			// the cell is returned as it stands.
			try {
				
				TenderPic pic = list.get(position);
				
				if(pic != null){
					
					String picUrl = pic.getPic_path();
					if(Util.isNotBlank(picUrl)){
						
						// The tag joins position and URL, e.g. 4 and "c.jpg" give "4c.jpg".
						holder.tenderPic.setTag(position + picUrl);
					
						Bitmap bitmap = ImageCache.getInstance().get(picUrl);
						
						if(bitmap != null){
							
							holder.tenderPic.setImageBitmap(bitmap);
							
						}else{
							
							// Clearing the bitmap keeps a recycled cell from showing the previous
							// picture while the download runs; "SOFT" is passed as the download's
							// third argument.
							holder.tenderPic.setImageBitmap(null);
							if(callbackListener != null){
								
								ImageDownload task = new ImageDownload(callbackListener);
								task.execute(new String[] {picUrl,position + "","SOFT"});
								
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
