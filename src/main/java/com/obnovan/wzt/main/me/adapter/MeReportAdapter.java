/*
 * Lists a user's reviews, each row showing an avatar, a phone number masked unless it belongs to
 * the current user, content, time and a one-to-five star rating. Tapping a row opens
 * MyCommentActivity for the review's order. setTenderList appends fetched pages or, given null,
 * clears them. On an avatar cache miss, getView shows a placeholder and starts an ImageDownload
 * that reports to the listener passed to the constructor. Rows are recycled through a ViewHolder
 * stored in the view's tag.
 */
package com.obnovan.wzt.main.me.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnovan.wzt.R;
import com.obnovan.wzt.main.me.MyCommentActivity;
import com.obnovan.wzt.main.me.model.MeReportInfo;
import com.obnovan.wzt.tool.ImageHelper;
import com.obnovan.wzt.tool.Util;
import com.obnovan.wzt.tool.cache.ImageCache;
import com.obnovan.wzt.tool.cache.ImageCallbackListener;
import com.obnovan.wzt.tool.cache.ImageDownload;

import java.util.ArrayList;
import java.util.List;

public class MeReportAdapter extends BaseAdapter {
	
	private List<MeReportInfo> list;
	private Context mContext;
	private ImageCallbackListener callbackListener;
	/**
	 * User id compared with each review's user id to decide whether the phone number is shown in
	 * full.
	 */
	private String curUserId;
	public MeReportAdapter(Context mContext,String curUserId, ImageCallbackListener callbackListener){
		
		list = new ArrayList<MeReportInfo>();	
		this.mContext = mContext;
		this.curUserId=curUserId;
		this.callbackListener = callbackListener;
	}
	
	public List<MeReportInfo> getList(){
		
		return list;
		
	}
	
	/**
	 * A non-null list is appended to the current items; null clears everything instead.
	 */
	public void setTenderList(List<MeReportInfo> list){
		
		if(list != null){
			
			 this.list.addAll(list);	
			
		}else{
			
			clearData();
			
		}

	}
	
	public void clearData(){
		
		if(list != null && !list.isEmpty()){
			
			list.clear();
			
		}

	}
	
	@Override
	public int getCount() {

		// Equals the list size, and zero when the list is empty.
		return !list.isEmpty()&& list.size() > 0 ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		return !list.isEmpty()&& list.size() > 0 ? list.get(position) : null;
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
			convertView = View.inflate(mContext, R.layout.me_report_list, null);
			holder.mycomment=(RelativeLayout) convertView.findViewById(R.id.aa);
			
			holder.userHead = (ImageView) convertView.findViewById(R.id.me_report_list_head_iv);
			holder.reportContent = (TextView) convertView.findViewById(R.id.me_report_list_content);
			holder.reportPhone = (TextView) convertView.findViewById(R.id.me_report_list_phone);
			holder.reportTime = (TextView) convertView.findViewById(R.id.me_report_list_time);
			holder.rating1 = (ImageView) convertView.findViewById(R.id.iv_my_1);
			holder.rating2 = (ImageView) convertView.findViewById(R.id.iv_my_2);
			holder.rating3 = (ImageView) convertView.findViewById(R.id.iv_my_3);
			holder.rating4 = (ImageView) convertView.findViewById(R.id.iv_my_4);
			holder.rating5 = (ImageView) convertView.findViewById(R.id.iv_my_5);
			
			convertView.setTag(holder);
			
		}
		//现在相当于每一条评论
		final MeReportInfo reportInfo = list.get(position);
		
		//在布局里面找到整条的布局文件通过点击事件实现相应的方法优化
		holder.mycomment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i =new Intent(mContext,MyCommentActivity.class);
				i.putExtra("order", reportInfo.getOrdercode());
				mContext.startActivity(i);
			}
		});
		
		if(reportInfo != null){
			
			holder.reportContent.setText(reportInfo.getContent());
			holder.reportTime.setText(reportInfo.getTime());
			//评论等级
			String grade=reportInfo.getGrade();
			// A recycled row first loses the stars of the rating it showed before.
			for (ImageView star : new ImageView[] { holder.rating1, holder.rating2, holder.rating3, holder.rating4, holder.rating5 }) {
				star.setImageResource(R.drawable.star_empty);
			}
			// Grades "1" to "5" fill that many stars from the left. A numeric grade outside that
			// range, such as "0" or "7", leaves all five empty after the reset above, while a
			// non-numeric grade fills all five.
			if(Util.isNumeric(grade)){
				if(grade.equals("1")){
					holder.rating1.setImageResource(R.drawable.star_full);
				}else if(grade.equals("2")){
					holder.rating1.setImageResource(R.drawable.star_full);
					holder.rating2.setImageResource(R.drawable.star_full);
					
				}else if(grade.equals("3")){
					holder.rating1.setImageResource(R.drawable.star_full);
					holder.rating2.setImageResource(R.drawable.star_full);
					holder.rating3.setImageResource(R.drawable.star_full);
				}else if(grade.equals("4")){
					holder.rating1.setImageResource(R.drawable.star_full);
					holder.rating2.setImageResource(R.drawable.star_full);
					holder.rating3.setImageResource(R.drawable.star_full);
					holder.rating4.setImageResource(R.drawable.star_full);
				}else if(grade.equals("5")){
					//显示５个条
					holder.rating1.setImageResource(R.drawable.star_full);
					holder.rating2.setImageResource(R.drawable.star_full);
					holder.rating3.setImageResource(R.drawable.star_full);
					holder.rating4.setImageResource(R.drawable.star_full);
					holder.rating5.setImageResource(R.drawable.star_full);

				}
			}else{
				//默认的
				holder.rating1.setImageResource(R.drawable.star_full);
				holder.rating2.setImageResource(R.drawable.star_full);
				holder.rating3.setImageResource(R.drawable.star_full);
				holder.rating4.setImageResource(R.drawable.star_full);
				holder.rating5.setImageResource(R.drawable.star_full);
			}
			
			
			String phone = reportInfo.getPhone();
			if(Util.isNotBlank(phone)){
				
				if(this.curUserId.equals(reportInfo.getUserId())){
					phone=reportInfo.getPhone();
					
				}else{
					// For another user's number of at least 11 characters, the first three
					// characters and characters 9 and 10 are kept around six asterisks, e.g.
					// "12345678901" becomes "123******01". Anything past the 11th character is
					// dropped, and shorter numbers are shown unchanged.
					if(phone.length()>=11){
						phone = phone.substring(0,3)+"******"+phone.substring(9,11);
					}
					
				}
				holder.reportPhone.setText(phone);
			}else{
				holder.reportPhone.setText("");
			}
			
			String iconUrl = reportInfo.getThumb_avatar();
			if(Util.isNotBlank(iconUrl)){
				
				// The tag is the position joined to the URL, e.g. row 3 with "a.png" gives
				// "3a.png"; the download below receives the same URL and position as strings.
				holder.userHead.setTag(position + iconUrl);
				
				Bitmap bitmap = ImageCache.getInstance().get(iconUrl);
				
				if(bitmap != null){
					
					holder.userHead.setImageBitmap(ImageHelper.toRoundBitmap(bitmap));
					
				}else{
					
					// On a cache miss the placeholder head is shown first, and a download is
					// started only if a listener was given; "LRU" is passed to ImageDownload as
					// its third argument.
					holder.userHead.setImageResource(R.drawable.no_net_head);
					
					if(callbackListener != null){
						
						ImageDownload task = new ImageDownload(callbackListener);
						task.execute(new String[] {iconUrl,position + "","LRU"});
						
					}
					
				}
				
			}else{
				// A recycled row drops the avatar and tag of the review it showed before.
				holder.userHead.setTag(null);
				holder.userHead.setImageResource(R.drawable.no_net_head);
			}
			
		}
		
		return convertView;
	}
	 /**
	  * Caches the row's child views so each bind avoids repeated findViewById lookups.
	  */
	 static class ViewHolder { 
		ImageView userHead;
		TextView reportPhone;
		TextView reportContent;
		TextView reportTime;
		ImageView rating1,rating2,rating3,rating4,rating5;
		 
		public RelativeLayout mycomment;
	}

}
