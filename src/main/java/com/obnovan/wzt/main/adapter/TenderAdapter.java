/*
 * Binds tender entries to list rows showing poster name, amount, bid count, title, time, tag and a
 * round avatar. Entries accumulate through setTenderList; clearData or a null list empties them.
 * getView reuses holder-tagged rows and reads entries through getItem. Avatars missing from the
 * shared cache show a placeholder while a background download runs with "LRU".
 */
package com.obnovan.wzt.main.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnovan.wzt.R;
import com.obnovan.wzt.main.example.model.TenderInfo;
import com.obnovan.wzt.tool.ImageHelper;
import com.obnovan.wzt.tool.Util;
import com.obnovan.wzt.tool.cache.ImageCache;
import com.obnovan.wzt.tool.cache.ImageCallbackListener;
import com.obnovan.wzt.tool.cache.ImageDownload;

import java.util.ArrayList;
import java.util.List;

public class TenderAdapter extends BaseAdapter {
	
	
	private List<TenderInfo> tenderList = new ArrayList<TenderInfo>();
	private Context mContext;
	
	private ImageCallbackListener callbackListener;
	
	public TenderAdapter(Context mContext, ImageCallbackListener callbackListener){
		this.mContext = mContext;
		this.callbackListener = callbackListener;
	}
	public List<TenderInfo> getTenderList() {
		return tenderList;
	}

	/**
	 * Appends to the existing entries; calling it twice with the same page duplicates every row.
	 */
	public void setTenderList(List<TenderInfo> tenderList) {
		if(tenderList != null){
			this.tenderList.addAll(tenderList);
		}else{
			clearData();
		}
		
	}
	
	public void clearData(){
		// The field is set at construction and only changed in place, so the null check never
		// fails here.
		if(tenderList != null && !tenderList.isEmpty()){
			tenderList.clear();
		}
	}

	@Override
	public int getCount() {
		return !tenderList.isEmpty() && tenderList.size()>0? tenderList.size():0;
	}

	@Override
	public Object getItem(int position) {
		// Null only for an empty list; an out-of-range position otherwise throws from List.get.
		return !tenderList.isEmpty() && tenderList.size()>0? tenderList.get(position):null;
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
			convertView = View.inflate(mContext, R.layout.tender_item, null);
			holder.userHead = (ImageView) convertView.findViewById(R.id.tender_item_user_img);
			holder.money = (TextView) convertView.findViewById(R.id.tender_item_money);
			holder.userName = (TextView) convertView.findViewById(R.id.tender_item_username);
			holder.tenderTime = (TextView) convertView.findViewById(R.id.tender_item_time);
			holder.tenderContent = (TextView) convertView.findViewById(R.id.tender_item_content);
			holder.tenderAnwser = (TextView) convertView.findViewById(R.id.tender_item_anwser);
			holder.tenderTag = (TextView) convertView.findViewById(R.id.tender_item_tag);
			
			convertView.setTag(holder);
		}
		
				TenderInfo tenderInfo = (TenderInfo) getItem(position);
				
				if(tenderInfo != null){
					holder.userName.setText(tenderInfo.getNickname());
					holder.money.setText(tenderInfo.getMoney());
					// A bid number of 5 yields "已应标：5个人".
					holder.tenderAnwser.setText("已应标："+tenderInfo.getBidnum()+"个人");
					holder.tenderContent.setText(tenderInfo.getTitle());
					holder.tenderTime.setText(tenderInfo.getCreatetime());
					holder.tenderTag.setText(tenderInfo.getTag());
					
					String avatarUrl = tenderInfo.getAvatar();
					
					
					if(Util.isNotBlank(avatarUrl)){
						// Tag is position followed by URL, e.g. position 3 and URL u gives "3u".
						holder.userHead.setTag(position+avatarUrl);
						Bitmap bitmap  = ImageCache.getInstance().get(avatarUrl);
						if(bitmap != null){
							holder.userHead.setImageBitmap(ImageHelper.toRoundBitmap(bitmap));
						}else{
							holder.userHead.setImageResource(R.drawable.no_net_head);
							if(callbackListener != null){
								new ImageDownload(callbackListener).execute(avatarUrl, position+"", "LRU");
							}
						}
					}else{
						// Without an avatar the row drops any position-and-URL tag and picture a
						// recycled view still carries.
						holder.userHead.setTag(null);
						holder.userHead.setImageResource(R.drawable.no_net_head);
					}
				}
				
			return convertView;
	}

	static class ViewHolder {
		ImageView userHead;
		TextView userName, tenderTime, tenderContent, tenderAnwser, tenderTag, money;
	}
}
