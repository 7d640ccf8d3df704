/*
 * Shows the details of one tender demand: the poster's name and avatar, title, amount and
 * description. Fields are first filled from the launching intent's extras so the screen has
 * content at once, then a request for the same order id is sent and a successful response
 * overwrites them. Back on touch-up closes the screen.
 */
package com.obnovan.wzt.main.example;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obnovan.wzt.R;
import com.obnovan.wzt.base.BaseActivity;
import com.obnovan.wzt.custom.view.HeadNavigation;
import com.obnovan.wzt.http.NetWorkTask;
import com.obnovan.wzt.http.bean.Params;
import com.obnovan.wzt.main.example.model.TenderDemandInfo;
import com.obnovan.wzt.main.example.model.TenderDemandResInfo;
import com.obnovan.wzt.tool.Constant;
import com.obnovan.wzt.tool.DataHelper;
import com.obnovan.wzt.tool.cache.ImageCache;

import java.util.HashMap;
import java.util.Map;

public class TenderDemandDetailActivity extends BaseActivity {

	private Context mContext;
	private HeadNavigation head_navigation;
	private ImageView avatar;
	private TextView userName;
	private TextView tenderMoney;
	private TextView tenderTitle;
	private TextView detailDescription;
	private ScrollView scrollview;
	/**
	 * Stays null until a response is parsed; setData does nothing while it is null.
	 */
	private TenderDemandInfo data = null;
	private String id;
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tender_demand_detail);
		mContext = getApplicationContext();
		initView();
		initData();
		setListener();
		sendRequest();
	}
	
	private void initView() 
	{
		head_navigation = (HeadNavigation) findViewById(R.id.tender_demand_head_navigation);
		head_navigation.setBackImageResource(R.drawable.back);
		head_navigation.setText("需求详情");
		avatar = (ImageView) findViewById(R.id.tender_demand_user_img);
		userName = (TextView) findViewById(R.id.tender_demand_username);
		tenderMoney = (TextView) findViewById(R.id.tender_demand_money);
		tenderTitle = (TextView) findViewById(R.id.tender_demand_title);
		detailDescription = (TextView) findViewById(R.id.tender_description_content);
		scrollview = (ScrollView) findViewById(R.id.tender_demand_scrollview);
		// Starts the detail scroll view at its top.
		scrollview.smoothScrollTo(0, 0);
	}
	
	private void initData() 
	{
		// order_id is stored for sendRequest, which onCreate calls after this method; swapping
		// that order would send a null id.
		id = getIntent().getStringExtra("order_id");
		userName.setText(getIntent().getStringExtra("nick_name"));
		tenderTitle.setText(getIntent().getStringExtra("title"));
		tenderMoney.setText(getIntent().getStringExtra("money"));
		detailDescription.setText(getIntent().getStringExtra("remark"));
		// The avatar is shown only if the bitmap is already cached under avatar_url; nothing here
		// downloads it.
		Bitmap bitmap = ImageCache.getInstance().get(getIntent().getStringExtra("avatar_url"));
		if (bitmap != null) 
		{
			avatar.setImageBitmap(bitmap);
		}
	}
	
	
	
	private void setListener() 
	{
		head_navigation.getBack().setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				// Only ACTION_UP closes the screen; all touches are consumed either way.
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
	}
	
    public void sendRequest() 
    {
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("id", id);
		requestParams.put("token", token);
		requestParams.put("uid", uid);
		String url = Constant.url + "/doctor/getTenderDemandInfo";
		Params params = new Params();
		// No progress indicator is requested; the intent's values stay on screen until the
		// response replaces them.
		params.isShowProgress = false;
		params.listener = this;
		params.url = url;
		params.params = requestParams;
		new NetWorkTask().executeProxy(params);
    }
    
    @Override
    public void onGetResult(Object result, int iError) {
		super.onGetResult(result, iError);
		if (result != null) {
			// A response with no data object leaves the intent-supplied values in place.
			TenderDemandResInfo tenderDemandResInfo = (TenderDemandResInfo) DataHelper.parserJsonToObj(result, TenderDemandResInfo.class);
			data = tenderDemandResInfo.getData();
			setData();
		}
	}
	
	private void setData() 
	{
		if (data != null)
		{
			userName.setText(data.getNickname());
			tenderTitle.setText(data.getTitle());
			tenderMoney.setText(data.getMoney());
			detailDescription.setText(data.getRemark());
			// The refreshed avatar also comes only from the cache, keyed now by the server's
			// avatar value.
			Bitmap bitmap = ImageCache.getInstance().get(data.getAvatar());
			if (bitmap != null) 
			{
				avatar.setImageBitmap(bitmap);
			}
		}
	}
}
