/*
 * Binds ConsultationMessage entries to chat rows that hold an own-message block and a patient
 * block. The own block is shown when a message's uid equals the uid given at construction. Each
 * row shows a formatted time, the text and a round avatar. When pic_url holds a JSON array of
 * pictures, one picture is shown in place of the text, and tapping it opens a MsgPicDialog on that
 * picture's path. getView also records each shown message id in the "unread" table through
 * MsgDatabaseHelper, inserting it the first time the id appears and then requerying the cursor
 * opened in the constructor.
 */
package com.obnovan.wzt.main.me.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnovan.wzt.R;
import com.obnovan.wzt.main.example.db.MsgDatabaseHelper;
import com.obnovan.wzt.main.example.dialog.MsgPicDialog;
import com.obnovan.wzt.main.example.model.ConsultationMessage;
import com.obnovan.wzt.main.example.model.ConsultationMsgPic;
import com.obnovan.wzt.tool.AsyncImageLoader;
import com.obnovan.wzt.tool.ImageHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsultationMessageAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Kept by reference, not copied, so changes to the caller's list show after a refresh.
	 */
	private List<ConsultationMessage> consulationMessage;
	private String uid;
	/**
	 * Reset by each getView call to the holder of the row being bound. mHandler writes avatars
	 * into whichever holder was bound last.
	 */
	ViewHolder holder = null;
	ArrayList<ConsultationMsgPic> beans = new ArrayList<ConsultationMsgPic>();
	/**
	 * Opened in the constructor and used to insert first-seen ids. mCursor is the result of its
	 * select() and is requeried after each insert.
	 */
	private MsgDatabaseHelper msgDataDB;
	private Cursor mCursor;
	private ConsultationMsgPic cm;

	// 1: 我的头像, 2: 患者头像
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		// Casts msg.obj to a Bitmap, rounds it, and sets it on the current holder; any other what
		// value is ignored. The no-argument Handler runs this on the Looper of the thread that
		// created the adapter.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Bitmap bit = (Bitmap) msg.obj;
				Bitmap b = ImageHelper.toRoundBitmap(bit);
				holder.head_my.setImageBitmap(b);
				break;
			case 2:
				Bitmap bit1 = (Bitmap) msg.obj;
				Bitmap b1 = ImageHelper.toRoundBitmap(bit1);
				holder.head_patient.setImageBitmap(b1);
				break;
			default:
				break;
			}
		}
	};

	public ConsultationMessageAdapter(Context ctx, List<ConsultationMessage> mDatas,
			String uid) {
		this.mContext = ctx;
		consulationMessage = mDatas;
		this.uid = uid;
		msgDataDB = new MsgDatabaseHelper(ctx);
		mCursor = msgDataDB.select();
		System.out.println("创建成功");
	}
 
	@Override
	public int getCount() {
		return !consulationMessage.isEmpty()&&consulationMessage.size()>0 ? consulationMessage.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return !consulationMessage.isEmpty()&&consulationMessage.size()>0?consulationMessage.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		// The id comes from the entry's hashCode, so it follows the object rather than its
		// position.
		return consulationMessage.get(position).hashCode();
	}

	@Override
	@SuppressLint("SimpleDateFormat")
	public View getView(int position, View view, ViewGroup arg2) {
		
		if (view != null) {
			holder = (ViewHolder) view.getTag();
		} else {
			holder = new ViewHolder();
			view = View.inflate(mContext, R.layout.consulation_request_item,
					null);
			// 我的消息布局
			holder.layout_my = (RelativeLayout) view
					.findViewById(R.id.consul_request_right_layout_my);
			holder.time_my = (TextView) view.findViewById(R.id.consul_reply_time_my);
			holder.content_my = (TextView) view
					.findViewById(R.id.consul_reply_content_my);
			holder.ivPic_My=(ImageView) view
					.findViewById(R.id.ivPic_My);
			holder.head_my = (ImageView) view
					.findViewById(R.id.consul_reply_user_img_my);
			// 患者消息布局
			holder.layout_patient = (LinearLayout) view
					.findViewById(R.id.consul_request_left_layout_patient);

			holder.time_patient = (TextView) view
					.findViewById(R.id.consul_reply_time_patient);
			holder.content_patient = (TextView) view
					.findViewById(R.id.consul_request_content_patient); // 内容（患者）
			holder.ivPic_patient = (ImageView) view
					.findViewById(R.id.ivPic_patient);
			holder.head_patient = (ImageView) view
					.findViewById(R.id.consul_request_user_img_patient); // 头像（患者）

			view.setTag(holder);
		}
		// 请求详情
		ConsultationMessage consultationMessage = (ConsultationMessage) getItem(position);
		// cm holds this row's picture only: a row without one leaves it null.
		cm = null;

		// "HH" is the 24-hour clock, so an afternoon time such as 13:05 is not shown as 01:05.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		System.out.println("===图片==="+consultationMessage.getPic_url());	
		
		// The string "0" marks a message without pictures. Any other value is parsed as a JSON
		// array of objects with mid_path, path and thumb_path, and each object is appended to
		// beans. A JSONException, including one for a missing key, is printed and the row
		// continues.
		if(!consultationMessage.getPic_url().equals("0")){
			try {
				JSONArray jsonArray = new JSONArray(consultationMessage.getPic_url());
				for(int i = 0 ;i<jsonArray.length();i++){
					JSONObject temp = (JSONObject)jsonArray.get(i);
					ConsultationMsgPic cm = new ConsultationMsgPic();
					cm.setMid_path(temp.getString("mid_path"));
					cm.setPath(temp.getString("path"));
					cm.setThumb_path(temp.getString("thumb_path"));
					beans.add(cm);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		}
		// Equality on the message's uid decides the block, so getUid() must not return null here.
		if (consultationMessage.getUid().equals(uid)) { // 这条消息是我发的
			// getTime holds whole seconds as a decimal string. It is parsed as an int and scaled
			// to milliseconds; for example, "1500000000" becomes 1500000000000. The 1000L keeps
			// the multiplication in long range, and a non-numeric string throws
			// NumberFormatException.
			String date = sdf.format(new Date(
					Integer.valueOf(consultationMessage.getTime()) * 1000L));
			holder.time_my.setText(" " + date + " ");
			holder.content_my.setText(consultationMessage.getMessage());

			// Loads the rounded thumbnail avatar into head_my; the empty callback leaves all the
			// work to the loader.
			AsyncImageLoader.getInstance().toround_loadDrawablePool(
					consultationMessage.getThumb_avatar(), holder.head_my,
					new AsyncImageLoader.ImageCallback1() {

						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl, ImageView view) {

						}
					});
			
			/**
			 * 图片
			 */				
			 
			if(!consultationMessage.getPic_url().equals("0") && consultationMessage.getPic_url() != null){
				try {
					JSONArray jsonArray = new JSONArray(consultationMessage.getPic_url());
					// Each pass overwrites the field cm, so only the last entry of the array is
					// loaded and later set as the tag. An empty array or a failed parse leaves it
					// null, and the row shows its text.
					for(int i = 0 ;i<jsonArray.length();i++){
						JSONObject temp = (JSONObject)jsonArray.get(i);
						cm = new ConsultationMsgPic();
						cm.setMid_path(temp.getString("mid_path"));
						cm.setPath(temp.getString("path"));
						cm.setThumb_path(temp.getString("thumb_path"));
					}	
					
					if (this.cm != null) AsyncImageLoader.getInstance().loadDrawablePool(
							this.cm.getPath(), holder.ivPic_My,
							new AsyncImageLoader.ImageCallback1() {

								@Override
								public void imageLoaded(Drawable imageDrawable,
										String imageUrl, ImageView view) {

								}
							});
				} catch (JSONException e) {
					e.printStackTrace();
					cm = null;
				}
				
				// The picture view is shown only when a picture was parsed; otherwise the text.
				holder.content_my.setVisibility(cm == null ? View.VISIBLE : View.GONE);
				holder.ivPic_My.setVisibility(cm == null ? View.GONE : View.VISIBLE);
			}else{
				holder.content_my.setVisibility(View.VISIBLE);
				holder.ivPic_My.setVisibility(View.GONE);
			}
			
			// The tag is this row's parsed picture, or null when there is none. The click listener
			// reads it back, and the picture view is only visible when the tag is non-null.
			holder.ivPic_My.setTag(this.cm);
			holder.layout_my.setVisibility(View.VISIBLE);
			holder.layout_patient.setVisibility(View.GONE);
			
//			图片点击事件
			holder.ivPic_My.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					ConsultationMsgPic cmp = (ConsultationMsgPic)v.getTag();
						MsgPicDialog mpd = new MsgPicDialog(mContext,cmp.getPath());
						mpd.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
						mpd.show();
					}
			});
			

		} else { // 这条消息是患者发的
			String date = sdf.format(new Date(
					Integer.valueOf(consultationMessage.getTime()) * 1000L));
			holder.time_patient.setText(" " + date + " ");
			holder.content_patient.setText(consultationMessage.getMessage());

			AsyncImageLoader.getInstance().toround_loadDrawablePool(
					consultationMessage.getThumb_avatar(), holder.head_patient,
					new AsyncImageLoader.ImageCallback1() {

						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl, ImageView view) {

						}
					});
			/**
			 * 图片
			 */
			
			if(!consultationMessage.getPic_url().equals("0") && consultationMessage.getPic_url() != null){
				try {
					JSONArray jsonArray = new JSONArray(consultationMessage.getPic_url());
					// Same parsing as in the own branch: the last array entry wins, and an empty
					// array leaves cm null.
					for(int i = 0 ;i<jsonArray.length();i++){
						JSONObject temp = (JSONObject)jsonArray.get(i);
						cm = new ConsultationMsgPic();
						cm.setMid_path(temp.getString("mid_path"));
						cm.setPath(temp.getString("path"));
						cm.setThumb_path(temp.getString("thumb_path"));
					}					
					if (this.cm != null) AsyncImageLoader.getInstance().loadDrawablePool(
									this.cm.getPath(), holder.ivPic_patient,
								new AsyncImageLoader.ImageCallback1() {
									
									@Override
									public void imageLoaded(Drawable imageDrawable,
											String imageUrl, ImageView view) {
										
									}
								});
					
				} catch (JSONException e) {
					e.printStackTrace();
					cm = null;
				}
				
				holder.content_patient.setVisibility(cm == null ? View.VISIBLE : View.GONE);
				holder.ivPic_patient.setVisibility(cm == null ? View.GONE : View.VISIBLE);
			}else{
				holder.content_patient.setVisibility(View.VISIBLE);
				holder.ivPic_patient.setVisibility(View.GONE);
			}
			
			holder.layout_my.setVisibility(View.GONE);
			holder.layout_patient.setVisibility(View.VISIBLE);
			holder.ivPic_patient.setTag(this.cm);
			
//			图片点击事件
			holder.ivPic_patient.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					ConsultationMsgPic cmp = (ConsultationMsgPic)v.getTag();
						MsgPicDialog mpd = new MsgPicDialog(mContext,cmp.getPath());
						mpd.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
						mpd.show();
					}
			});
		}
		
		
		/**
		 * 存进数据库
		 */
		boolean flage = false;
		// Opens a second helper only for this lookup and closes it below, while msgDataDB stays
		// open for the insert. The distinct query matches rows of "unread" whose infoId equals
		// this message's id as a string.
		MsgDatabaseHelper mddb = new MsgDatabaseHelper(mContext);
		SQLiteDatabase db = mddb.getReadableDatabase();
		Cursor cursor = db.query(true, "unread", null, "infoId = ?",
				new String[] { String.valueOf(consultationMessage.getId()) },
				null, null, null, null);
		// Any matching row marks the id as already stored; the loop does nothing else but log it.
		while(cursor.moveToNext()){
			String name = cursor.getString(cursor.getColumnIndex("infoId"));
			
			Log.i("info", "query-->"+name);
			flage = true;//查询回来id与数据库中一样
		}
		cursor.close();
		mddb.close();
		// Only a first-seen id is inserted, together with the sender's uid, so scrolling back over
		// a row adds nothing. requery makes mCursor include the new row.
		if(!flage){//查询回来id与数据库中不一样
			msgDataDB.insert(consultationMessage.getUid(), consultationMessage.getId());
			mCursor.requery();
			Log.i("info", "添加成功!");
		}
		return view;
	}

	/**
	 * Holds the views of both blocks, so one recycled row can serve either sender.
	 */
	static class ViewHolder {
		// 我的消息布局
		public TextView time_my; // 时间
		public TextView content_my; // 内容
		public RelativeLayout layout_my;
		public ImageView head_my;
		public ImageView ivPic_My;
		// 患者消息布局
		public TextView time_patient; // 时间
		public TextView content_patient; // 内容
		public LinearLayout layout_patient;
		public ImageView head_patient;
		public ImageView ivPic_patient; // 图片
	}
}
