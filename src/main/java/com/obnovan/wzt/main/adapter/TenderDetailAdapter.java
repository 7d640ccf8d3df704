/*
 * Lists the bids on one tender, each with bidder phone, bid time, bid status and avatar. Every
 * bidder's phone except the one whose user id equals the constructor's curId is masked.
 * setTenderList stores the caller's list object directly. getView reads positions from it without
 * going through getItem.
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
import com.obnovan.wzt.main.example.model.TenderDetailInfo;
import com.obnovan.wzt.tool.ImageHelper;
import com.obnovan.wzt.tool.Util;
import com.obnovan.wzt.tool.cache.ImageCache;
import com.obnovan.wzt.tool.cache.ImageCallbackListener;
import com.obnovan.wzt.tool.cache.ImageDownload;

import java.util.ArrayList;
import java.util.List;

public class TenderDetailAdapter extends BaseAdapter {

	public TenderDetailAdapter(Context mContext, String curId, ImageCallbackListener callbackListener){
		this.mContext = mContext;
		this.curId = curId;
		this.callbackListener = callbackListener;
	}
	
	private List<TenderDetailInfo> tenderList = new ArrayList<TenderDetailInfo>();
	private Context mContext;
	/**
	 * Compared with each bid's user id; getView calls curId.equals for any row with a non-blank
	 * phone, so it must not be null.
	 */
	private String curId;
	
	private ImageCallbackListener callbackListener;
	
	@Override
	public int getCount() {
		return tenderList != null && !tenderList.isEmpty()? tenderList.size():0;
	}

	@Override
	public Object getItem(int position) {
		return tenderList != null && !tenderList.isEmpty()? tenderList.get(position):null;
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
			convertView = View.inflate(mContext, R.layout.tender_detail_item, null);
			holder.userHead = (ImageView) convertView.findViewById(R.id.consul_detail_item_head);
			holder.userPhone = (TextView) convertView.findViewById(R.id.tender_detail_item_phone);
			holder.browserTime = (TextView) convertView.findViewById(R.id.tender_detail_item_time);
			holder.isBrowser = (TextView) convertView.findViewById(R.id.tender_detail_item_browser);
			
			convertView.setTag(holder);
		}
		
				// Reads the list directly, so the position must be below the list size.
				TenderDetailInfo info = tenderList.get(position);
				
				if(info != null){
					String phone = info.getAccount();
					if(Util.isNotBlank(phone)){
						if(!curId.equals(info.getUser_id())){
							// Keeps characters 0 to 2 and 9 to 10 around six stars: "abcdefghijk"
							// becomes "abc******jk", anything past index 10 is dropped, and phones
							// shorter than 11 characters are shown unmasked.
							if(phone.length()>=11)
								phone = phone.substring(0, 3)+"******"+phone.substring(9,11);
							holder.userPhone.setText(phone);
						}else{
							holder.userPhone.setText(phone);
						}
						
					}else{
						// A blank phone empties the text, so a recycled row does not keep the
						// previous bidder's number.
						holder.userPhone.setText("");
					}
					
					holder.browserTime.setText(info.getBidtime());
					holder.isBrowser.setText(info.getBidstatus());
					
					String avatarUrl = info.getAvatar();
					
					
					if(Util.isNotBlank(avatarUrl)){
						// Tag is position followed by URL, matching the position string handed to
						// the download.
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
						holder.userHead.setTag(null);
						holder.userHead.setImageResource(R.drawable.no_net_head);
					}
				}
				
			return convertView;
	}

	public List<TenderDetailInfo> getTenderList() {
		return tenderList;
	}

	public void setTenderList(List<TenderDetailInfo> tenderList) {
		// Keeps the caller's reference, so edits to that list appear after the next refresh.
		this.tenderList = tenderList;
	}
	
	class ViewHolder{
		ImageView userHead;
		TextView userPhone, browserTime, isBrowser;
	}
}
