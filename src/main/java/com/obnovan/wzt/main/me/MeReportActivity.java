/*
 * Shows the signed-in user's evaluations in a paged pull-to-refresh list, which two popup filters,
 * evaluation type and grade, can narrow. Every fetch goes through sendRequest, which posts the
 * current page, type and grade with the token and uid, and the reply comes back to onGetResult
 * because this activity is the listener. The fields currentPage, lastPage and isClearData are
 * shared by the filters, the refresh and load-more handlers and onLoad. A filter choice or a
 * refresh goes back to page 1 and sets isClearData, so the next reply replaces the rows, while
 * load-more steps the page only while the server reports more pages. onCreate must build the list
 * before the first request, because onGetResult writes to the adapter it creates.
 */
package com.obnovan.wzt.main.me;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnovan.wzt.R;
import com.obnovan.wzt.base.BaseActivity;
import com.obnovan.wzt.base.BaseInterface;
import com.obnovan.wzt.callback.TagPopListeren;
import com.obnovan.wzt.custom.view.HeadNavigation;
import com.obnovan.wzt.custom.view.listview.XListView;
import com.obnovan.wzt.http.NetWorkTask;
import com.obnovan.wzt.http.bean.Params;
import com.obnovan.wzt.main.me.adapter.MeReportAdapter;
import com.obnovan.wzt.main.me.model.MeReportResInfo;
import com.obnovan.wzt.main.me.widget.ReportPopWindow;
import com.obnovan.wzt.tool.Constant;
import com.obnovan.wzt.tool.DPUtil;
import com.obnovan.wzt.tool.DataHelper;
import com.obnovan.wzt.tool.ImageHelper;
import com.obnovan.wzt.tool.NetUtil;
import com.obnovan.wzt.tool.Util;
import com.obnovan.wzt.tool.cache.ImageCallbackListener;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的评价
 *
 */
public class MeReportActivity extends BaseActivity implements BaseInterface{
	
	private static final String TAG = "MeReportActivity";
	
	private HeadNavigation head_navigation;
	private RelativeLayout me_report_pop;
	private RelativeLayout me_report_all_pop;
	private TextView typeText,gradeText;
	private XListView mListView;
	private MeReportAdapter adapter;
	/**
	 * Page sent with the next request; it starts at 1, and only onLoad moves it forward.
	 */
	private int currentPage = 1;
	private String reportType;                    //评价类型
	private String grade;                         //等级
	/**
	 * Flag from the latest reply, which onLoad compares with Constant.NOT_LAST_PAGE to decide
	 * whether another page can be fetched.
	 */
	private String lastPage = "0"; 	 			  //是否为最后一页   
	private boolean isClearData = false;  		  //是否清空原有数据，切换请求数据类型时为true
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_report);
		mContext = this;
		initView();
		// Runs before sendRequest because onGetResult fills the adapter created here; pull-to-load
		// starts enabled.
		initListView(true);
		setListeren();
		sendRequest();
	}

	/**
	 * 初始化视图
	 */
	private void initView(){
		head_navigation=(HeadNavigation) findViewById(R.id.me_report_head_navigation);
		head_navigation.setText("我的评价");
		head_navigation.setBackImageResource(R.drawable.back);
		me_report_pop = (RelativeLayout) findViewById(R.id.me_report_pop);
		me_report_all_pop = (RelativeLayout) findViewById(R.id.me_report_all_pop);
		typeText = (TextView) findViewById(R.id.me_repory_type_tv);
		gradeText = (TextView) findViewById(R.id.me_repory_grade_tv);
	}
	
	/**
	 * 添加监听事件
	 */
	private void setListeren(){
		head_navigation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Returns true for every event, so this row takes the whole gesture, and the popup opens
		// only on ACTION_UP, when the finger lifts.
		me_report_pop.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				switch (event.getAction()) {  
                case MotionEvent.ACTION_UP: //显示窗口   
                	// Type filter: mode 1 with the type layout, given the current reportType. It
                	// is placed top-left, 10 dp in and 100 dp plus the status bar height down.
                	ReportPopWindow menuWindow = new ReportPopWindow(MeReportActivity.this, mHandler,null, reportType,R.layout.report_type_popwindow,1, new TagPopListeren() {

						@Override
						public void getTag(String type,String tagContent) {
							// A choice with an empty or null label is ignored; otherwise the code
							// is stored, the label is shown, and page 1 is reloaded with clearing.
							if(!"".equals(tagContent) && tagContent != null){
								reportType = type;
								typeText.setText(tagContent);
								isClearData = true;
								currentPage = 1;
								sendRequest();
							}
							
						}
					});  
                //显示窗口  
                menuWindow.showAtLocation(  
                		(View) MeReportActivity.this.findViewById(R.id.me_report_pop),   
                        Gravity.TOP| Gravity.LEFT, 
                        DPUtil.dip2px(mContext, 10),//设置layout在PopupWindow中显示的位置  
                        DPUtil.dip2px(mContext, 100) + Util.getStatusBarHeight(mContext));    
               break;  
                }
				return true;
			}
		});
		me_report_all_pop.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				switch (event.getAction()) {  
                case MotionEvent.ACTION_UP: //显示窗口   
                	// Same flow as the type filter but for grade: mode 2 with the rating layout,
                	// anchored top-right, 10 dp from the right edge.
                	ReportPopWindow menuWindow = new ReportPopWindow(MeReportActivity.this, mHandler,null, grade, R.layout.report_rating_popwindow,2, new TagPopListeren() {

						@Override
						public void getTag(String type,String tagContent) {
							if(!"".equals(tagContent) && tagContent != null){
								grade = type;
								gradeText.setText(tagContent);
								isClearData = true;
								currentPage = 1;
								sendRequest();
							}
							
						}
					});  
                //显示窗口  
                menuWindow.showAtLocation(  
                		(View) MeReportActivity.this.findViewById(R.id.me_report_all_pop),   
                        Gravity.TOP| Gravity.RIGHT, 
                        DPUtil.dip2px(mContext, 10),//设置layout在PopupWindow中显示的位置  
                        DPUtil.dip2px(mContext, 100)  + Util.getStatusBarHeight(mContext));    
               	break;  
                }
				return true;
			}
		});
	}

	@Override
	public void initListView(boolean isUpPull) {
		// The list starts hidden, and onGetResult shows it once a reply arrives.
		mListView = (XListView) findViewById(R.id.me_report_list);
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(isUpPull);
		// Avatars arrive asynchronously; the callback finds the row's ImageView by its tag and
		// sets a round copy of the bitmap, dropping it when no view with that tag is found.
		adapter = new MeReportAdapter(mContext,uid,new ImageCallbackListener() {
			
			@Override
			public void imageLoaded(Bitmap bitmap, Object tag) {
				ImageView imageView = (ImageView) mListView.findViewWithTag(tag);
				if(imageView != null){
					imageView.setImageBitmap(ImageHelper.toRoundBitmap(bitmap));
				}
			}
		});
		mListView.setAdapter(adapter); 
		mListView.setVisibility(View.GONE);
	}

	@Override
	public void sendRequest() {
		// A fresh map is built on each call from the current fields. grade and type stay null
		// until chosen in their popups and are put in as they are.
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("token", token);
		requestParams.put("uid", uid);
		requestParams.put("currentPage", currentPage + "");
		requestParams.put("grade", grade);
		requestParams.put("type", reportType);
		String url = Constant.url + Constant.meAppraise;
		Params params = new Params();
		params.isShowProgress = true;
		params.listener = this;
		params.url = url;
		params.params = requestParams;
		new NetWorkTask().executeProxy(params);
	}

	@Override
	public void onGetResult(Object result, int iError) {
		super.onGetResult(result, iError);
		// A null result changes nothing and leaves isClearData set, so the next non-null reply
		// still clears the old rows.
		if(result != null){
			mListView.setVisibility(View.VISIBLE);
			MeReportResInfo resInfo = (MeReportResInfo) DataHelper.parserJsonToObj(result, MeReportResInfo.class);
			//是否为最后一页
			lastPage = resInfo.getLastPage();
			//是否需要清空原有数据
			if(isClearData){
				adapter.clearData();
				isClearData = false;
			}
			adapter.setTenderList(resInfo.getData());
			// If the adapter's list is null or empty, the list view is hidden rather than showing
			// no rows.
			if(adapter.getList() != null && !adapter.getList().isEmpty()){
				adapter.notifyDataSetChanged();
			}else{
				mListView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		Log.i(TAG, "刷新最新");
		// Waits 1000 ms on mHandler; onLoad then sends the request and stops the refresh spinner.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Page 1 is requested again and replaces the rows shown.
				currentPage = 1;
				isClearData = true;
				onLoad();
				
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		super.onLoadMore();
		Log.i(TAG, "加载更多");
		// Same 1000 ms delay; onLoad decides whether a next page exists.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				onLoad();
				
			}
		}, 1000);
	}
	
	/** 停止加载 */
	private void onLoad() {
		// Without a network nothing is requested: pull-to-load is turned off and a long toast is
		// shown.
		if (NetUtil.checkNetType(mContext)) {
			if(isClearData){
				// Back at page 1, as when the screen opened, so later pages can load again.
				sendRequest();
				mListView.setPullLoadEnable(true);
			}else if(Constant.NOT_LAST_PAGE.equals(lastPage)){
				// More pages remain, so the next page is requested, and its rows are kept
				// alongside the old ones because isClearData stays false.
				currentPage++;
				sendRequest();
				mListView.setPullLoadEnable(true);
			}else{
				// On the last page, pull-to-load is turned off. If that last page is page 1, page
				// 1 is requested again with clearing, so its rows are replaced rather than
				// doubled; otherwise a toast says all data is loaded.
				mListView.setPullLoadEnable(false);
				if(currentPage == 1){
					isClearData = true;
					sendRequest();
				}else{
					Toast.makeText(mContext, "数据加载完毕", Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			mListView.setPullLoadEnable(false);
			Toast.makeText(mContext, "网络连接失败，请检查重试", Toast.LENGTH_LONG)
					.show();
		}
		// Runs on every path, so both spinners stop and the refresh time updates even when nothing
		// was requested.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(new Date());
	}

}
