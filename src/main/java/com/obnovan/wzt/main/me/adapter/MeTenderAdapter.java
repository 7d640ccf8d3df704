/*
 * Shows a list of tenders, each row with a status badge, the poster's nickname and avatar,
 * creation time, remark, bid count and tag. setTenderList appends fetched items or clears them on
 * null, and getView binds each row through getItem, reusing inflated views via a ViewHolder.
 * Avatars come from ImageCache when present. Otherwise a placeholder is shown and an ImageDownload
 * is started, which reports to the listener given at construction.
 */
package com.obnovan.wzt.main.me.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnovan.wzt.R;
import com.obnovan.wzt.main.example.model.TenderInfo;
import com.obnovan.wzt.tool.Constant;
import com.obnovan.wzt.tool.ImageHelper;
import com.obnovan.wzt.tool.Util;
import com.obnovan.wzt.tool.cache.ImageCache;
import com.obnovan.wzt.tool.cache.ImageCallbackListener;
import com.obnovan.wzt.tool.cache.ImageDownload;

import java.util.ArrayList;
import java.util.List;

public class MeTenderAdapter extends BaseAdapter {
	
	private List<TenderInfo> list;
	private Context mContext;
	private ImageCallbackListener callbackListener;
	public MeTenderAdapter(Context mContext, ImageCallbackListener callbackListener){
		
		list = new ArrayList<TenderInfo>();	
		this.mContext = mContext;
		this.callbackListener = callbackListener;
	}
	
	/**
	 * Returns the live backing list, not a copy, so edits by the caller change what the adapter
	 * shows.
	 */
	public List<TenderInfo> getTenderList(){
		
		return list;
		
	}
	
	/**
	 * Appends so pages accumulate; passing null empties the list through clearData.
	 */
	public void setTenderList(List<TenderInfo> list){
		
		if(list != null){
			
			this.list.addAll(list);	
			
		}else{
			
			clearData();
			
		}

	}
	
	public void clearData(){
		
		list.clear();
		
	}
	
	@Override
	public int getCount() {

		return !list.isEmpty() && list.size() > 0 ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		// Returns null only when the list is empty, which getView checks before binding.
		return !list.isEmpty() && list.size() > 0 ? list.get(position) : null;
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
			convertView = View.inflate(mContext, R.layout.me_tender_item, null);
			
			holder.userHead = (ImageView) convertView.findViewById(R.id.me_tender_item_user_img);
			holder.tenderStatue = (ImageView) convertView.findViewById(R.id.me_tender_item_statue);
			holder.userName = (TextView) convertView.findViewById(R.id.me_tender_item_username);
			holder.tenderTime = (TextView) convertView.findViewById(R.id.me_tender_item_time);
			holder.tenderContent = (TextView) convertView.findViewById(R.id.me_tender_item_content);
			holder.tenderAnwser = (TextView) convertView.findViewById(R.id.me_tender_item_anwser);
			holder.tenderTag = (TextView) convertView.findViewById(R.id.me_tender_item_tag);
			
			convertView.setTag(holder);
			
		}
		
		TenderInfo tenderInfo = (TenderInfo) getItem(position);
		
		if(tenderInfo != null){
			
			String bidStatueId = tenderInfo.getBidstatus_id();
		
			// Bid status ids are matched against the seven Constant step values, each mapped to
			// its own badge drawable; an id matching none of them leaves the badge image
			// unchanged.
			if(Constant.BID_STATUE_STEP_ONE.equals(bidStatueId)){
				
				holder.tenderStatue.setImageResource(R.drawable.tendering_tag);//征集中
			
			}else if(Constant.BID_STATUE_STEP_TWO.equals(bidStatueId)){
				
				holder.tenderStatue.setImageResource(R.drawable.tender_fail);//征集未成功
				
			}else if(Constant.BID_STATUE_STEP_THREE.equals(bidStatueId)){
				
				holder.tenderStatue.setImageResource(R.drawable.tender_success);//征集成功
				
			}else if(Constant.BID_STATUE_STEP_FOUR.equals(bidStatueId)){
				
				holder.tenderStatue.setImageResource(R.drawable.tender_connection);
				
			}else if(Constant.BID_STATUE_STEP_FIVE.equals(bidStatueId)){
				
				holder.tenderStatue.setImageResource(R.drawable.tender_will_report);
				
			}else if(Constant.BID_STATUE_STEP_SIX.equals(bidStatueId)){
				
				holder.tenderStatue.setImageResource(R.drawable.tender_is_report);
				
			}else if(Constant.BID_STATUE_STEP_SEVEN.equals(bidStatueId)){
				
				holder.tenderStatue.setImageResource(R.drawable.tender_finish_tag);
				
			}
			
			holder.userName.setText(tenderInfo.getNickname());
			// The bid count and tag are wrapped in fixed Chinese labels: "已应标：" before the count
			// with "人" after it, and "标签：" before the tag.
			holder.tenderAnwser.setText("已应标：" + tenderInfo.getBidnum() + "人");
			holder.tenderContent.setText(tenderInfo.getRemark());
			holder.tenderTime.setText(tenderInfo.getCreatetime());
			holder.tenderTag.setText("标签：" + tenderInfo.getTag());
			
			String iconUrl = tenderInfo.getAvatar();
			if(Util.isNotBlank(iconUrl)){
				
				// The tag is the position joined to the URL, e.g. row 2 and "b.png" give "2b.png";
				// the download receives that URL and position as separate strings.
				holder.userHead.setTag(position + iconUrl);
				
				Bitmap bitmap = ImageCache.getInstance().get(iconUrl);
				
				if(bitmap != null){
					
					holder.userHead.setImageBitmap(ImageHelper.toRoundBitmap(bitmap));
				}else{
					
					// The placeholder is shown at once on a cache miss; a download is started only
					// when a listener was supplied, with "LRU" passed as its third argument.
					holder.userHead.setImageResource(R.drawable.no_net_head);
					
					if(callbackListener != null){
						
						ImageDownload task = new ImageDownload(callbackListener);
						task.execute(new String[] {iconUrl,position + "","LRU"});
						
					}
					
				}
				
			}
			
		}
		
		return convertView;
	}
	
	/**
	 * Holds the row's child views, found once when the row is inflated.
	 */
	static class ViewHolder {
		
		ImageView userHead;
		ImageView tenderStatue;
		TextView userName;
		TextView tenderTime;
		TextView tenderContent;
		TextView tenderAnwser;
		TextView tenderTag;
		
	}

}
