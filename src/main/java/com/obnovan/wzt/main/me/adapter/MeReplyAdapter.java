/*
 * Binds a list of reply records to list-view rows, each showing content, a resolved or pending
 * status and a formatted time. Records only accumulate, through setList, which appends. getView
 * reads them back through getItem and reuses inflated rows via a ViewHolder kept in each row's
 * tag.
 */
package com.obnovan.wzt.main.me.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnovan.wzt.R;
import com.obnovan.wzt.main.me.model.MeReplyResInfo.MeReplyInfo;
import com.obnovan.wzt.tool.Util;

import java.util.ArrayList;
import java.util.List;

public class MeReplyAdapter extends BaseAdapter {
	
	private List<MeReplyInfo> list;
	private Context mContext;
	public MeReplyAdapter(Context mContext){
		
		list = new ArrayList<MeReplyInfo>();	
		this.mContext = mContext;
	}
	
	/**
	 * Returns the adapter's own backing list, so changes the caller makes to it show up at the
	 * next redraw.
	 */
	public List<MeReplyInfo> getList(){
		
		return list;
		
	}
	
	/**
	 * Appends rather than replaces, so successive pages add up; a null argument is ignored and the
	 * list stays as it was.
	 */
	public void setList(List<MeReplyInfo> list){
		
		if(list != null){
			
			this.list.addAll(list);	
			
		}

	}
	@Override
	public int getCount() {

		return !list.isEmpty() ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		return !list.isEmpty() ? list.get(position) : null;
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
			convertView = View.inflate(mContext, R.layout.me_reply_item, null);
			holder.dividerLine = (ImageView) convertView.findViewById(R.id.reply_item_divide_line);
			
			holder.replyContent = (TextView) convertView.findViewById(R.id.me_reply_item_content);
			holder.replyStatue = (TextView) convertView.findViewById(R.id.me_reply_item_statue);
			holder.replyTime = (TextView) convertView.findViewById(R.id.me_reply_item_time);
			
			convertView.setTag(holder);
			
		}
		// A recycled view may come from another position, so the divider is set on each bind.
		if(position == 0){
			
			holder.dividerLine.setVisibility(View.GONE);
			
		}else{
			
			holder.dividerLine.setVisibility(View.VISIBLE);
			
		}
		
		MeReplyInfo replyInfo = (MeReplyInfo) getItem(position);
		
		if(replyInfo != null){
			
			holder.replyContent.setText(replyInfo.getContent());
			// Status "1" is shown as resolved and "0" as pending, each in its own color; any other
			// value leaves the status view as it was last bound.
			if("1".equals(replyInfo.getStatus())){
				
				holder.replyStatue.setText("已解决");
				holder.replyStatue.setTextColor(Color.parseColor("#00c1c2"));
				
			}else if("0".equals(replyInfo.getStatus())){

				holder.replyStatue.setText("待解决");
				holder.replyStatue.setTextColor(Color.parseColor("#ff4800"));
				
			}
			
			holder.replyTime.setText(Util.timeStampForDate(replyInfo.getAdd_time()));
			
		}
		return convertView;
	}
	/**
	 * Holds the row's views so findViewById runs once per inflated row, not on every bind.
	 */
	static class ViewHolder {

		TextView replyContent;
		TextView replyStatue;
		TextView replyTime;
		ImageView dividerLine;
	}

}
