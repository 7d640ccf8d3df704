/*
 * Shows the replies to one consultation as rows with name, time, message and avatar, plus a medal
 * on the reply whose uid equals adoptUid. A hint icon is hidden for replies that have a row in the
 * local "unread" table. For each bound row the database is opened, queried by the reply's id and
 * closed again inside getView. setList replaces the content instead of appending. Avatars come
 * from the shared image cache, with the login placeholder and a background download on a miss.
 */
package com.obnovan.wzt.main.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnovan.wzt.R;
import com.obnovan.wzt.main.example.db.MsgDatabaseHelper;
import com.obnovan.wzt.main.example.model.ConsulationDetailListInfo;
import com.obnovan.wzt.tool.ImageHelper;
import com.obnovan.wzt.tool.Util;
import com.obnovan.wzt.tool.cache.ImageCache;
import com.obnovan.wzt.tool.cache.ImageCallbackListener;
import com.obnovan.wzt.tool.cache.ImageDownload;

import java.util.ArrayList;
import java.util.List;

public class ConsulationDetailAdapter extends BaseAdapter {

	private List<ConsulationDetailListInfo> list = new ArrayList<ConsulationDetailListInfo>();
	private Context mContext;
	
	/**
	 * Uid of the adopted reply; while it is blank, getView leaves the medal visibility untouched.
	 */
	private String adoptUid;
	
	private ImageCallbackListener callbackListener;
	
	public ConsulationDetailAdapter(Context mContext, ImageCallbackListener callbackListener){
		this.mContext = mContext;
		this.callbackListener = callbackListener;
	}
	

	public String getAdoptUid() {
		return adoptUid;
	}


	public void setAdoptUid(String adoptUid) {
		this.adoptUid = adoptUid;
	}


	public List<ConsulationDetailListInfo> getList() {
		return list;
	}

	public void setList(List<ConsulationDetailListInfo> list) {
		// Clearing first makes this a replace, so null or empty input leaves the adapter empty.
		clearData();
		if(list != null && !list.isEmpty()){
			this.list.addAll(list);
		}
	}
	
	public void clearData(){
		
		list.clear();
		
	}
	@Override
	public int getCount() {
		return list!=null && !list.isEmpty()? list.size():0;
	}

	@Override
	public Object getItem(int position) {
		return list!=null && !list.isEmpty()? list.get(position):null;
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
			convertView = View.inflate(mContext, R.layout.consulation_detail_item, null);
			holder.ivMsgHint = (ImageView) convertView.findViewById(R.id.ivMsgHint);
			holder.userHead = (ImageView) convertView.findViewById(R.id.consul_detail_user_img);
			holder.acceptMedal = (ImageView) convertView.findViewById(R.id.consul_detail_accept_medal);
			holder.userName = (TextView) convertView.findViewById(R.id.consul_detail_username);
			holder.consulTime = (TextView) convertView.findViewById(R.id.consul_detail_time);
			holder.consulContent = (TextView) convertView.findViewById(R.id.consul_detail_content);
			
			convertView.setTag(holder);
		}
		
		// Reads the list directly rather than through getItem, so the position must be below the
		// list size.
		ConsulationDetailListInfo info = list.get(position);
		
		if(info != null){
			
			// With a blank adoptUid neither branch runs, and a recycled row keeps the medal
			// visibility it was last given.
			if(Util.isNotBlank(adoptUid)){
				if(adoptUid.equals(info.getUid())){
					holder.acceptMedal.setVisibility(View.VISIBLE);
				}else{
					holder.acceptMedal.setVisibility(View.GONE);
				}
			}
			holder.userName.setText(info.getReal_name());
			holder.consulTime.setText(Util.timeStampForDate(info.getAdd_time()));
			holder.consulContent.setText(info.getMessage());
			
			// a row in the "unread" table for this id hides the message hint
			boolean isRead = false;
	        // A new helper and database handle are opened for every bound row and closed once the
	        // cursor has been read.
	        MsgDatabaseHelper dbHelper = new MsgDatabaseHelper(mContext);
	        SQLiteDatabase db = dbHelper.getReadableDatabase();
	        // A distinct query on infoId equal to the reply id as text; one matching row or more
	        // sets isRead.
	        Cursor c=db.query(true, "unread", null, "infoId = ?", new String[]{String.valueOf(info.getId())}, null, null, null, null);
		        while(c.moveToNext()){
		        	String id = c.getString(c.getColumnIndex("infoId"));
		        	Log.i("info", "query-->"+id);
		        	isRead = true;
		        }
		        c.close();
		        dbHelper.close();
		    if(isRead){
		        holder.ivMsgHint.setVisibility(View.GONE);
		    }else{
		    	holder.ivMsgHint.setVisibility(View.VISIBLE);
		    }
			
			
			String avatarUrl = info.getAvatar();
			
			if(Util.isNotBlank(avatarUrl)){
				// Tag is position followed by URL, e.g. position 0 and URL u gives "0u", in step
				// with the position passed to the download.
				holder.userHead.setTag(position+avatarUrl);
				Bitmap bitmap  = ImageCache.getInstance().get(avatarUrl);
				if(bitmap != null){
					holder.userHead.setImageBitmap(ImageHelper.toRoundBitmap(bitmap));
				}else{
					// A cache miss shows login_head until the download delivers, while the list
					// adapters use no_net_head.
					holder.userHead.setImageResource(R.drawable.login_head);
					if(callbackListener != null){
						new ImageDownload(callbackListener).execute(avatarUrl, position+"", "LRU");
					}
				}
				
			}else{
				// A row without an avatar drops the tag and picture a recycled view still has.
				holder.userHead.setTag(null);
				holder.userHead.setImageResource(R.drawable.login_head);
			}
		}
		
		return convertView;
	}

	static class ViewHolder {
		public ImageView ivMsgHint;
		ImageView userHead, acceptMedal;
		TextView userName, consulTime, consulContent;
	}
}
