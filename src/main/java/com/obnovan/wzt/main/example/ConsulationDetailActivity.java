/*
 * Shows one consultation question and its list of replies, with header values taken from intent
 * extras and the rest loaded by two requests. The counter index orders them: the first resume
 * sends the detail request (index 1), its result sends the reply-list request (index 2), and its
 * result stops the chain because index is no longer 1. Each sendRequest stores its link in
 * curRequestLinkFlag so onGetResult knows which parser to run. Replies and the user's own name
 * feed the reply button and list taps, which open ConsulationQuestionActivity.
 */
package com.obnovan.wzt.main.example;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obnovan.wzt.R;
import com.obnovan.wzt.base.BaseActivity;
import com.obnovan.wzt.custom.view.CustomGridView;
import com.obnovan.wzt.custom.view.CustomListView;
import com.obnovan.wzt.custom.view.HeadNavigation;
import com.obnovan.wzt.http.NetWorkTask;
import com.obnovan.wzt.http.bean.Params;
import com.obnovan.wzt.main.adapter.ConsulationDetailAdapter;
import com.obnovan.wzt.main.adapter.PicAdapter;
import com.obnovan.wzt.main.example.model.ConsulationDetailInfo;
import com.obnovan.wzt.main.example.model.ConsulationDetailListInfo;
import com.obnovan.wzt.main.example.model.ConsulationDetailResInfo;
import com.obnovan.wzt.tool.Constant;
import com.obnovan.wzt.tool.DataHelper;
import com.obnovan.wzt.tool.ImageHelper;
import com.obnovan.wzt.tool.Util;
import com.obnovan.wzt.tool.cache.ImageCache;
import com.obnovan.wzt.tool.cache.ImageCallbackListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description 咨询详情
 * 
 */
public class ConsulationDetailActivity extends BaseActivity{
	
	private final static String TAG = "ConsulationDetailActivity";
	
	private HeadNavigation head_navigation;
	private ImageButton replyBut;
	private CustomListView mListView;
	private CustomGridView mGridView;
	private Context mContext;
	private ConsulationDetailAdapter adapter;
	private PicAdapter picAdapter;
	private ScrollView scrollview;
	private String consulationId,userId;
	private String adoptUid;
	
	private ImageView avatar;
	private TextView nickNameTv,pulishTimeTv,contentTv,tagTv,anwserTv;
	
	private String nickName,avatarUrl;
	private String title,remark,my_name;
	
	private Boolean flag = true;
	
	/**
	 * Stays null until the first reply-list response, and list taps read from it.
	 */
	List<ConsulationDetailListInfo> list = null;
	/**
	 * Counts requests sent; 0 before any, 1 after detail, 2 after the first list request.
	 */
	private int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consulation_detail);
		// The application context is handed to both adapters.
		mContext = getApplicationContext();
		initView();
		setListener();
		initData();
	}

	@Override
	protected void onResume() {	

		// Traced: onCreate leaves 0, so this sends the detail request and index becomes 1;
		// returning later with index 2 reloads the list and makes it 3, after which resumes send
		// nothing.
		if(index == 0){
			sendRequest(Constant.getConsultationDetail);
		}
		
		if(index == 2){
			sendRequest(Constant.getConsultationDetailList);
		}
		
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		index = 0;
	}
	
	private void initView(){
		
		replyBut = (ImageButton) findViewById(R.id.consult_detail_reply_but);
		head_navigation = (HeadNavigation) findViewById(R.id.consult_detail_head_navigation);
		head_navigation.setBackImageResource(R.drawable.back);
		mListView = (CustomListView) findViewById(R.id.consult_detail_listview);
		mGridView = (CustomGridView) findViewById(R.id.consul_detail_publish_grid);
		scrollview = (ScrollView) findViewById(R.id.consult_detail_scrollview);
		// Starts the scroll view at its top.
		scrollview.smoothScrollTo(0, 0);
		
		avatar = (ImageView) findViewById(R.id.consul_detail_user_img);
		nickNameTv = (TextView) findViewById(R.id.consul_detail_username);
		pulishTimeTv = (TextView) findViewById(R.id.consul_detail_time);
		contentTv = (TextView) findViewById(R.id.consul_detail_content);
		tagTv = (TextView) findViewById(R.id.consul_detail_tag);
		anwserTv = (TextView) findViewById(R.id.consul_detail_anwser);
	}
	
	private void initData(){
		nickName = getIntent().getStringExtra("nickName");	
		head_navigation.setText(nickName+"的提问");
		pulishTimeTv.setText(Util.timeStampForDate(getIntent().getStringExtra("pulishTime")));
		consulationId = getIntent().getStringExtra("consulation_id");
		userId = getIntent().getStringExtra("userId");
		
		nickNameTv.setText(nickName);
		adapter = new ConsulationDetailAdapter(mContext,new ImageCallbackListener(){
			@Override
			public void imageLoaded(Bitmap bitmap, Object tag) {
				// Images load later, so the view is found by tag and may be missing once its row
				// is gone.
				ImageView imageView = (ImageView) mListView.findViewWithTag(tag);
				if (imageView != null) {
					imageView.setImageBitmap(ImageHelper.toRoundBitmap(bitmap));
				}
			}
		});
		mListView.setAdapter(adapter);
		
		picAdapter = new PicAdapter(mContext, new ImageCallbackListener(){
			
			@Override
			public void imageLoaded(Bitmap bitmap, Object tag) {
				ImageView imageView = (ImageView) mGridView.findViewWithTag(tag);
				if (imageView != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		});
		mGridView.setAdapter(picAdapter);
	}
	
	private void setListener(){
		head_navigation.getBack().setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					finish();
					break;
				case MotionEvent.ACTION_DOWN:
					break;
				}
				return true;
			}
		});
		
		replyBut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ConsulationDetailActivity.this,ConsulationQuestionActivity.class);
				// my_name is set only when a reply from the current uid appears in the list;
				// otherwise null is sent.
				intent.putExtra("doctor_name", my_name);
				intent.putExtra("doctor_id", uid);
				intent.putExtra("info_id", consulationId);
				intent.putExtra("patientId", userId);
				startActivity(intent);
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ConsulationDetailActivity.this,ConsulationQuestionActivity.class);
				intent.putExtra("doctor_name", list.get(position).getReal_name());
				intent.putExtra("doctor_id",list.get(position).getUid());
				intent.putExtra("info_id", consulationId);
				intent.putExtra("patientId", userId);
				startActivity(intent);
			}
		});
	}

	public void sendRequest(String link) {
		index ++;
		curRequestLinkFlag = link;
		Map<String,String> requestParams = new HashMap<String,String>();
		// The detail call keys the id as "id" while the list call keys it as "info_id".
		if(Constant.getConsultationDetail.equals(link)){
			requestParams.put("id", consulationId);
		}else if(Constant.getConsultationDetailList.equals(link)){
			requestParams.put("info_id", consulationId);
		}
		requestParams.put("token", token);
		requestParams.put("uid", uid);
		String url = Constant.url+link;
		Params params = new Params();
		params.isShowProgress=true;
		params.listener = this;
		params.url = url;
		params.params = requestParams;
		new NetWorkTask().executeProxy(params);
	}

	@Override
	public void onGetResult(Object result, int iError) {
		super.onGetResult(result, iError);
		try{
			if(result!=null){
				Log.i(TAG, result.toString());
				if(Constant.getConsultationDetail.equals(curRequestLinkFlag)){
					ConsulationDetailResInfo resInfo = (ConsulationDetailResInfo) DataHelper.parserJsonToObj(result, ConsulationDetailResInfo.class);
					setBaseMessage(resInfo.getData());
				}else {
					JSONObject jsonObject = new JSONObject(result.toString());
					
										
					// Any msg other than Constant.SUCCESS leaves the list and adapter untouched.
					if(jsonObject.getString("msg").equals(Constant.SUCCESS)){
						
						String data = jsonObject.getString("data");
						//listarry解析
						
						if(Util.isNotBlank(data)){
							JSONArray jsonArray = new JSONArray(data);
							// Each response builds a new list, and getString throws on a missing
							// key, which the catch below swallows.
							list = new ArrayList<ConsulationDetailListInfo>();
							for(int i=0;i<jsonArray.length();i++){
								JSONObject temp = (JSONObject) jsonArray.get(i);
								ConsulationDetailListInfo re = new ConsulationDetailListInfo();
								re.setAdd_time(temp.getString("add_time"));
								re.setAvatar(temp.getString("avatar"));
								re.setId(temp.getString("id"));
								re.setInfo_id(temp.getString("info_id"));
								re.setMessage(temp.getString("message"));
								re.setReal_name(temp.getString("real_name"));
								re.setReply_id(temp.getString("reply_id"));
								re.setReply_uid(temp.getString("reply_uid"));
								re.setThumb_avatar(temp.getString("thumb_avatar"));
								re.setUid(temp.getString("uid"));
								// Remembers the current user's name from their own reply, used by
								// the reply button.
								if(temp.getString("uid").equals(uid)){
									my_name = temp.getString("real_name");
								}
								list.add(re);
							}
						}
						
						// If data was blank, list keeps its previous value and the adapter is
						// refreshed with that.
						if (list != null) {
							// adoptUid comes from the earlier detail response, so it is set before
							// the list is shown.
							adapter.setAdoptUid(adoptUid);
							adapter.setList(list);
							adapter.notifyDataSetChanged();
						}
		
					}	
				}			
			}
			// Sits after parsing inside the try, so an exception while parsing the detail also
			// skips the chained list request.
			if(index == 1){
				sendRequest(Constant.getConsultationDetailList);
			}
		}
		catch(Exception e){
		}
	}
	
	private void setBaseMessage(ConsulationDetailInfo info){
		if(info != null){
			contentTv.setText(info.getContent());
			tagTv.setText("科室："+info.getMajName());
			anwserTv.setText(info.getCount()+"人回答");
			
			// The avatar_url extra wins; the response's thumbnail is used only when the extra is
			// blank.
			avatarUrl = getIntent().getStringExtra("avatar_url");
			if(!Util.isNotBlank(avatarUrl)){
				avatarUrl = info.getThumb_avatar();
			}
			// Only the image cache is consulted here, with no download; a null result shows the
			// no_net_head drawable.
			Bitmap bitmap = ImageHelper.toRoundBitmap(ImageCache.getInstance().get(avatarUrl));
			if (bitmap != null) {
				avatar.setImageBitmap(bitmap);
			}else {
				avatar.setImageResource(R.drawable.no_net_head);
			}
			
			adoptUid = info.getAdopt_uid();
			
			// With no picture list the grid is hidden rather than left empty.
			if(info.getPic() != null){
				picAdapter.setList(info.getPic());
				picAdapter.notifyDataSetChanged();
			}else {
				mGridView.setVisibility(View.GONE);
			}
			
		}
	}
}
