/*
 * Binds a list of consultation entries to rows of an Android list, reusing each row's views
 * through a holder kept in the row's tag. Entries accumulate through setList until clearData or a
 * null list empties them, and getView reads each entry back through getItem. Avatars come from the
 * shared image cache when present. Otherwise a placeholder is shown and a background download is
 * started with the caller's listener. The image view's tag is set to the row position followed by
 * the URL, matching the position string passed to the download.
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
import com.obnovan.wzt.main.example.model.ConsulationInfo;
import com.obnovan.wzt.tool.ImageHelper;
import com.obnovan.wzt.tool.Util;
import com.obnovan.wzt.tool.cache.ImageCache;
import com.obnovan.wzt.tool.cache.ImageCallbackListener;
import com.obnovan.wzt.tool.cache.ImageDownload;

import java.util.ArrayList;
import java.util.List;

public class ConsulationAdapter extends BaseAdapter {

	private List<ConsulationInfo> list = new ArrayList<ConsulationInfo>();
	private Context mContext;
	
	
	private ImageCallbackListener callbackListener;
	
	public ConsulationAdapter(Context mContext, ImageCallbackListener callbackListener){
		this.mContext = mContext;
		this.callbackListener = callbackListener;
	}
	
	
	public List<ConsulationInfo> getList() {
		return list;
	}
	
	/**
	 * Appends rather than replaces: two calls with two entries each leave four entries, so callers
	 * wanting a fresh list call clearData first; a null argument empties the list.
	 */
	public void setList(List<ConsulationInfo> list) {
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
		return !list.isEmpty()&&list.size()>0? list.size():0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null only when the list is empty; otherwise an out-of-range position throws from
		// List.get.
		return !list.isEmpty()&&list.size()>0? list.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its holder in its tag, so the view lookups run only when
		// a row is first inflated.
		if(convertView != null){
			holder = (ViewHolder) convertView.getTag();
		}else{
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.consulation_list_item, null);
			holder.userHead = (ImageView) convertView.findViewById(R.id.consul_item_user_img);
			holder.resolved = (ImageView) convertView.findViewById(R.id.consul_item_resolved_img);
			holder.userName = (TextView) convertView.findViewById(R.id.consul_item_username);
			holder.consulTime = (TextView) convertView.findViewById(R.id.consul_item_time);
			holder.consulContent = (TextView) convertView.findViewById(R.id.consul_item_content);
			holder.consulTag = (TextView) convertView.findViewById(R.id.consul_item_tag);
			holder.consulAnwser = (TextView) convertView.findViewById(R.id.consul_item_anwser);
			
			convertView.setTag(holder);
		}
		
				ConsulationInfo info = (ConsulationInfo) getItem(position);
				
				if(info != null){
					holder.userName.setText(info.getNickname());
					holder.consulContent.setText(info.getContent());
					holder.consulTime.setText(Util.timeStampForDate(info.getTime()));
					holder.consulAnwser.setText(info.getCount()+"人回答");
					holder.consulTag.setText("科室："+info.getMajName());
					
					// The resolved badge is shown only when status is exactly the string "1"; the
					// else branch matters because a recycled row may still show the badge.
					if("1".equals(info.getStatus())){
						holder.resolved.setVisibility(View.VISIBLE);
					}else{
						holder.resolved.setVisibility(View.GONE);
					}
					
					
					String avatarUrl = info.getThumb_avatar();
					
					
					if(Util.isNotBlank(avatarUrl)){
						// The tag joins position and URL as strings, e.g. position 2 and URL u
						// gives "2u".
						holder.userHead.setTag(position+avatarUrl);
						Bitmap bitmap  = ImageCache.getInstance().get(avatarUrl);
						try {
							if(bitmap != null){
								holder.userHead.setImageBitmap(ImageHelper.toRoundBitmap(bitmap));
							}else{
								holder.userHead.setImageResource(R.drawable.no_net_head);
								if(callbackListener != null){
									// The arguments are the URL, the position as a string and
									// "LRU"; the picture grid adapter passes "SOFT" in that last
									// slot.
									new ImageDownload(callbackListener).execute(avatarUrl, position+"", "LRU");
								}
							}
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						}
						
					}else{
						// A row without an avatar drops the tag and picture a recycled view still has.
						holder.userHead.setTag(null);
						holder.userHead.setImageResource(R.drawable.no_net_head);
					}
				}
				
			return convertView;
	}

	static class ViewHolder {
		ImageView userHead, resolved;
		TextView userName, consulTime, consulContent, consulTag, consulAnwser;
	}
}
