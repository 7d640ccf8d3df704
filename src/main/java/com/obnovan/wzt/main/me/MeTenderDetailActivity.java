/*
 * Shows one bid on an order and lets the user contact the other party or rate them. onCreate runs
 * initView, setListener, initData and sendRequest in that order. initData fills the header from
 * Intent extras and needs the views that initView found. The sendType field is shared by
 * sendRequest and onGetResult, so a reply is parsed the same way its request was built: 1 fetches
 * the bid details, and 2 posts an evaluation read from the rating dialog. sendType starts at 1,
 * and the dialog's confirm button sets it to 2.
 */
package com.obnovan.wzt.main.me;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnovan.wzt.R;
import com.obnovan.wzt.base.BaseActivity;
import com.obnovan.wzt.base.BaseModel;
import com.obnovan.wzt.custom.view.CustomGridView;
import com.obnovan.wzt.custom.view.HeadNavigation;
import com.obnovan.wzt.http.NetWorkTask;
import com.obnovan.wzt.http.bean.Params;
import com.obnovan.wzt.main.me.adapter.TenderPicAdapter;
import com.obnovan.wzt.main.me.model.MeTenderDetailData;
import com.obnovan.wzt.main.me.model.MeTenderDetailResInfo;
import com.obnovan.wzt.tool.Constant;
import com.obnovan.wzt.tool.DataHelper;
import com.obnovan.wzt.tool.ImageHelper;
import com.obnovan.wzt.tool.cache.ImageCache;
import com.obnovan.wzt.tool.cache.ImageCallbackListener;

import java.util.HashMap;
import java.util.Map;

public class MeTenderDetailActivity extends BaseActivity {
	/**
	 * onActivityResult reloads the bid only when the returning request carries this code.
	 */
	private static final int REQUESTCODE = 1;
	private static final String TAG = "MeTenderDetailActivity";
	private HeadNavigation head_navigation;
	private ImageView avatarIv;
	private TextView titleTv;
	private TextView userNameTv;
	private TextView statueTv;
	private TextView tenderDescription;
	
	private ImageView docutorAvatarIv;
	private TextView docutorPhoneTv;
	private TextView docutorUserNameTv;
	private TextView tenderDetail;
	private CustomGridView mGridView;
	private TenderPicAdapter adapter;
	private RelativeLayout connectionLayout;
	private RelativeLayout assessLayout;
	
	private TextView replyText;
	private ImageButton tenderBut;
	private RelativeLayout isTenderLayout;
	private FrameLayout isNotTenderLayout;
	
	private String nickName;
	private String description;
	private String title;
	private String id;
	private String avatarUrl;
	
	private String bidStatue;
	private String tenderStatue;
	private Context mContext;
	/**
	 * Picks both the request sendRequest builds and the parser onGetResult applies, so it must be
	 * set before sendRequest is called.
	 */
	private int sendType=1;
	
	private EditText mEditText;
	private ImageButton box;
	/**
	 * Tracks the anonymous box; the touch listener in makeDialog flips it and sets anonymous to
	 * match.
	 */
	private boolean ischeck=false;
	private String anonymous;
	/**
	 * Star rating kept as text for the "star" parameter; makeDialog resets it to "5" to match a
	 * fresh RatingBar.
	 */
	private String r ="5";
	/**
	 * Taken from the bid reply; sent as patientId to ConnectionActivity and as "uid" in the
	 * evaluation, so it stays null until the first reply arrives.
	 */
	private String userId;
	private String info_id;
	/**
	 * Status text passed in by the caller; shown until setBottomButtom replaces it.
	 */
	private String statue;
	private ScrollView scrollview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_tender_detail);
		mContext =this;
		initView();
		setListener();
		// Must follow initView, because it uses mGridView, scrollview and the header text views.
		initData();
		// sendType is still 1 here, so this first request loads the bid details.
		sendRequest();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	private void initView() {
		head_navigation = (HeadNavigation) findViewById(R.id.me_tender_detail_head_navigation);
		head_navigation.setBackImageResource(R.drawable.back);
		head_navigation.setText("应标详情");
		//设置应标要求
		avatarIv = (ImageView) findViewById(R.id.me_tender_detail_user_img);
		titleTv = (TextView) findViewById(R.id.me_tender_detail_title);
		userNameTv = (TextView) findViewById(R.id.me_tender_detail_username);
		statueTv = (TextView) findViewById(R.id.me_tender_detail_statue);
		tenderDescription = (TextView) findViewById(R.id.me_tender_description_content);
		//应标医生信息
		docutorAvatarIv = (ImageView) findViewById(R.id.me_tender_detail_docutor_avatar);
		docutorPhoneTv = (TextView) findViewById(R.id.me_tender_detail_docutor_phone);
		docutorUserNameTv = (TextView) findViewById(R.id.me_tender_detail_docutor_name);
		tenderDetail = (TextView) findViewById(R.id.me_tender_detail_publish_mes);
		
		mGridView = (CustomGridView) findViewById(R.id.me_tender_detail_publish_grid);
		connectionLayout = (RelativeLayout) findViewById(R.id.me_tender_detail_connection_ly);
		assessLayout = (RelativeLayout) findViewById(R.id.me_tender_detail_assess_ly);
		
		
		//显示不同应标状态
		replyText = (TextView) findViewById(R.id.tender_detail_reply);
		tenderBut = (ImageButton) findViewById(R.id.tender_detail_reply_but);
		isTenderLayout = (RelativeLayout) findViewById(R.id.me_tender_detail_bottom_rl);
		isNotTenderLayout = (FrameLayout) findViewById(R.id.tender_detail_reply_ly);
		scrollview = (ScrollView) findViewById(R.id.me_tender_detail_scrollview);
	}
	
	/**
	 * 读取传入的数据并设置控件
	 */
	private void initData() {
		// bidStatue, not the server reply, later decides the bottom layout, and id is sent as both
		// "id" and "order".
		statue = getIntent().getStringExtra("tenderStatue");
		nickName=getIntent().getStringExtra("nickName");
		description = getIntent().getStringExtra("tenderDescription");
		title =getIntent().getStringExtra("tenderTitle");
		id = getIntent().getStringExtra("orderId");
		avatarUrl = getIntent().getStringExtra("avatarUrl");
		bidStatue = getIntent().getStringExtra("bidstatus_id");
		// Pictures load asynchronously, so the callback finds the grid cell by its tag; if no view
		// carries that tag any more, the bitmap is dropped.
		adapter = new TenderPicAdapter(mContext,new ImageCallbackListener() {
			@Override
			public void imageLoaded(Bitmap bitmap, Object tag) {
				ImageView imageView = (ImageView) mGridView
						.findViewWithTag(tag);
				if (imageView != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		});
		mGridView.setAdapter(adapter);
		//使scrollview显示在初始位置
		scrollview.smoothScrollTo(0, 0);
		setBaseMes();
	}

	
	/**
	 * 发送请求
	 */
	public void sendRequest() {
		// Stays empty if sendType is neither 1 nor 2.
		String url="";
		Map<String, String> requestParams = new HashMap<String, String>();
		// token and uid are inherited from BaseActivity, since this class does not declare them.
		requestParams.put("id", id);
		requestParams.put("token", token);
		if(sendType==1){
			requestParams.put("uid", uid);
			url=Constant.url + Constant.getBidInfo;	
		}
		if(sendType==2){
			// The ids cross over here: "uid" carries the bid's userId from the reply, and "userId"
			// carries the current uid. mEditText exists only after makeDialog has run, which the
			// confirm button ensures.
			url=Constant.url +  Constant.appraise;
			requestParams.put("type", "2");
			requestParams.put("order", id);
			// "2" when the anonymous box is checked and "1" when it is unchecked; null if the box
			// was never touched in this dialog.
			requestParams.put("anonymous", anonymous);
			requestParams.put("content", mEditText.getText().toString());
			requestParams.put("star", r);
			requestParams.put("uid", userId);
			requestParams.put("userId", uid);
			
		}
		Params params = new Params();
		params.isShowProgress = true;
		// The activity itself receives the reply in onGetResult.
		params.listener = this;
		params.url = url;
		params.params = requestParams;
		NetWorkTask task = new NetWorkTask();
		task.executeProxy(params);
	}

	@Override
	public void onGetResult(Object result, int iError) {
		super.onGetResult(result, iError);
		// A null result is ignored silently, so a failed request leaves the screen as initData
		// left it.
		if (result != null) {
			Log.i(TAG, result.toString());
			switch (sendType) {
			case 1:
				// Fills the bid section, the bottom bar and the picture grid from one reply;
				// resInfo is used without a null check.
				MeTenderDetailResInfo resInfo = (MeTenderDetailResInfo) DataHelper
						.parserJsonToObj(result, MeTenderDetailResInfo.class);
				MeTenderDetailData data = resInfo.getData();
				if(data != null){
					setsetTenderMes(data);
					setBottomButtom(data);
					adapter.setList(data.getBid_pic());
					adapter.notifyDataSetChanged();
				}
				break;
			case 2:
				BaseModel base = (BaseModel) DataHelper.parserJsonToObj(result, BaseModel.class);
				// Success is judged only by comparing the msg field with Constant.SUCCESS.
				if(Constant.SUCCESS.equals(base.getMsg())){
					Toast.makeText(mContext, "评价成功", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(mContext, "评价失败", Toast.LENGTH_LONG).show();
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 设置底部不同按钮状态
	 * @param data
	 */
	private void setBottomButtom(MeTenderDetailData data) {
		// Checked from the last step down. Steps seven and six lock the button, five to three show
		// the won layout, and step two labels the bid as lost. Every setButtonStatue call here
		// passes false, so in those states the reply button is never clickable. Example:
		// STEP_THREE sets the status to "中标" and shows isTenderLayout.
		if (Constant.BID_STATUE_STEP_SEVEN.equals(bidStatue)) {
			statueTv.setText("已结束");
			setButtonStatue(false, "已结束");
		}else if(Constant.BID_STATUE_STEP_SIX.equals(bidStatue)){
			statueTv.setText("已评价");
			setButtonStatue(false, "已评价");
		}else if(Constant.BID_STATUE_STEP_FIVE.equals(bidStatue)){
			statueTv.setText("待评价");
			setIsTenderButton();
		}
		else if(Constant.BID_STATUE_STEP_FOUR.equals(bidStatue)){
			statueTv.setText("中标");
			setIsTenderButton();
		}
		else if(Constant.BID_STATUE_STEP_THREE.equals(bidStatue)){
			statueTv.setText("中标");
			setIsTenderButton();
		}
		else if(Constant.BID_STATUE_STEP_TWO.equals(bidStatue)){
			statueTv.setText("未中标");
			setButtonStatue(false, "已投标");
		}
		else {
			statueTv.setText("已投标");
			setButtonStatue(false, "已投标");
		}

	}
	/**
	 * 显示中标后的底部布局
	 */
	private void setIsTenderButton() {
		isNotTenderLayout.setVisibility(View.GONE);
		isTenderLayout.setVisibility(View.VISIBLE);
		
	}

	/**
	 * 设置底部按钮
	 * @param isClick
	 * @param flag
	 */
	private void setButtonStatue(boolean isClick, String flag) {
		// Shows exactly one of the two bottom layouts. isClick picks the selected background with
		// white text, or the cancel background with the grey username color.
		isNotTenderLayout.setVisibility(View.VISIBLE);
		isTenderLayout.setVisibility(View.GONE);
		tenderBut.setVisibility(View.VISIBLE);
		replyText.setText(flag);
		tenderBut.setClickable(isClick);
		replyText.setClickable(isClick);
		if(isClick){
			tenderBut.setBackgroundResource(R.drawable.reply_but_select);
			replyText.setTextColor(Color.parseColor("#ffffff"));
		}else{
			tenderBut.setBackgroundResource(R.drawable.bottom_cancl);
			replyText.setTextColor(mContext.getResources().getColor(R.color.item_username));
		}
	}

	/**
	 * 设置应标信息
	 * @param data
	 */
	private void setsetTenderMes(MeTenderDetailData data) {
		// Reads only the image cache, and nothing is downloaded here; a null bitmap falls back to
		// the placeholder head.
		Bitmap bitmap = ImageHelper.toRoundBitmap(ImageCache.getInstance().get(
				data.getBid_user_avatar()));
		if (bitmap != null) {
			docutorAvatarIv.setImageBitmap(bitmap);
		}else{
			docutorAvatarIv.setImageResource(R.drawable.no_net_head);
		}
		docutorPhoneTv.setText(data.getBid_user_telphone());
		docutorUserNameTv.setText(data.getBid_user_nickname());
		tenderDetail.setText(data.getBid_remark());
		// Kept for ConnectionActivity extras and for the evaluation request.
		userId = data.getUserId();
		info_id = data.getBid_id();
	}
	
	/**
	 * 设置基本信息
	 */
	private void setBaseMes() {
		titleTv.setText(title);
		userNameTv.setText(nickName);
		// Overwritten by setBottomButtom once the bid reply arrives.
		statueTv.setText(statue);
		tenderDescription.setText(description);
		Bitmap bitmap = ImageHelper.toRoundBitmap(ImageCache.getInstance().get(avatarUrl));
		if(bitmap != null){
			avatarIv.setImageBitmap(bitmap);
		}else{
			avatarIv.setImageResource(R.drawable.no_net_head);
		}
	}
	
	
	private void setListener() {
		// Finishes on ACTION_UP and returns true for every event, so the back view never also gets
		// a click.
		head_navigation.getBack().setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					finish();
					break;

				default:
					break;
				}
				return true;
			}
		});
		
		tenderBut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the chat only at STEP_FOUR, and passes userId from the reply with the
				// order id.
				if(Constant.BID_STATUE_STEP_FOUR.equals(bidStatue)){
					Intent intent = new Intent(MeTenderDetailActivity.this,ConnectionActivity.class);
					intent.putExtra("patientId", userId);
					intent.putExtra("tenderId", id);
					startActivity(intent);
				}
			}
		});
		replyText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The pressed background is set before the state check, so it changes even when
				// nothing opens.
				tenderBut.setBackgroundResource(R.drawable.reply_select_but);
				if(Constant.BID_STATUE_STEP_FOUR.equals(bidStatue)){
					Intent intent = new Intent(MeTenderDetailActivity.this,ConnectionActivity.class);
					intent.putExtra("patientId", userId);
					intent.putExtra("tenderId", id);
					startActivity(intent);
				}
			}
		});
		// Unlike the button, this row opens ConnectionActivity without checking bidStatue.
		connectionLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MeTenderDetailActivity.this,ConnectionActivity.class);
				intent.putExtra("patientId", userId);
				intent.putExtra("tenderId", id);
				startActivity(intent);
			}
		});
		assessLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				makeDialog();
			}
		});

	
	}

	private void makeDialog() {
		//生成dialog 
		AlertDialog.Builder build = new AlertDialog.Builder(mContext);
		// Created before the view so the button listeners below can capture it and dismiss it.
		final AlertDialog dialog = build.create();
		//从xml文件中加载评论布局
		View view = View.inflate(mContext, R.layout.evaluation_dialog, null);
		// Kept in fields because sendRequest reads the text after the dialog closes; each new
		// dialog replaces them.
		mEditText = (EditText) view.findViewById(R.id.evaluation_content);
		box=(ImageButton)view.findViewById(R.id.checkBox1);
		RatingBar rating=(RatingBar)view.findViewById(R.id.rating);
		// A new dialog shows five stars and an unchecked box, so its values start over with it.
		r="5";
		ischeck=false;
		anonymous=null;
		rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				float ratingbar=ratingBar.getRating();
				// The cast truncates, so 3.5 stars becomes "3".
				int star=(int)ratingbar;
				r=String.valueOf(star);
			}
		});
		// Returns false, so the touch is not consumed and the button's own handling still runs.
		box.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				// Toggles on each release: the first tap checks the box and sets anonymous to "2",
				// and the next sets "1".
				if(!ischeck){
					box.setBackgroundResource(R.drawable.check);
					ischeck=true;
					anonymous="2";
				}else{
					box.setBackgroundResource(R.drawable.nocheck);
					ischeck=false;
					anonymous="1";
				}
				break;

			default:
				break;
			}
				return false;
			}
		});
		
		view.findViewById(R.id.education_bottom_cancle).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.education_bottom_confirm).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Switches the shared mode before sending, then closes the dialog at once;
				// onGetResult shows the outcome as a toast.
				sendType=2;
				sendRequest();
				dialog.dismiss();
			}
		});
		

		dialog.setView(view, 0, 0, 0, 0);
		// The width is applied after show(); on a 1080-pixel-wide display it becomes 972.
		dialog.show();
		//设置dialog宽度为屏幕的百分之九十
		WindowManager.LayoutParams lp = dialog.getWindow()
				.getAttributes();
		Display display = getWindowManager().getDefaultDisplay();
		lp.width = (int) (display.getWidth() * 0.9);
		dialog.getWindow().setAttributes(lp);

	}
	@Override
	protected void onActivityResult(int requestCode, 
			int resultCode, Intent data) {
			// The checks short-circuit, so data is read only after the result and request codes
			// match; the reload uses whatever sendType currently holds.
			if(resultCode==RESULT_OK&&requestCode==REQUESTCODE&&Constant.SUCCESS.equals(data.getStringExtra("SUCCESS"))){
				sendRequest();
			}
			
	}
}
