/*
 * Shows the signed-in user's bids in a paged pull-to-refresh list, filtered by a type popup and a
 * title search, and opens the detail screen for a tapped row. sendRequest posts uid, title, page,
 * type, page size and token, and the reply reaches onGetResult. onGetResult fills the adapter,
 * clearing it first when asked, and switches between the list and a no-data panel. currentPage,
 * lastPage and isClearData are shared by the filter, search, refresh and load-more paths. Filter
 * and search set page 1 directly, while refresh sets page 0 and lets onLoad step it to 1. initView
 * builds the list, so it must run before setListener attaches the list listener.
 */
package com.obnovan.wzt.main.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.obnovan.wzt.main.example.model.TenderInfo;
import com.obnovan.wzt.main.example.model.TenderResInfo;
import com.obnovan.wzt.main.example.widget.TypeSelPopWindow;
import com.obnovan.wzt.main.me.adapter.MeTenderAdapter;
import com.obnovan.wzt.tool.Constant;
import com.obnovan.wzt.tool.DPUtil;
import com.obnovan.wzt.tool.DataHelper;
import com.obnovan.wzt.tool.ImageHelper;
import com.obnovan.wzt.tool.Util;
import com.obnovan.wzt.tool.cache.ImageCallbackListener;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的应标受理
 *
 */
public class MeTenderActivity extends BaseActivity implements BaseInterface{
	
	private static final String TAG = "MeTenderActivity";
	private HeadNavigation head_navigation;
	private RelativeLayout selectTypeLayout,noDataTag;
	private LinearLayout headLy;
	private TextView pullPontent;
	private ImageView searchBut;
	private EditText searchEditText;
	private XListView mListView;
	private MeTenderAdapter adapter;
	/**
	 * Status bar height in pixels, read once in onCreate and added to the type popup's y offset.
	 */
	private int statusBarHeight;
	/**
	 * Null until a type is chosen in the popup, and sent as it is.
	 */
	private String searchType;
	/**
	 * Null until the first search, and sent as the title filter.
	 */
	private String searchContent;
	/**
	 * Page sent with the next request; refresh sets it to 0, and onLoad increments it before
	 * sending.
	 */
	private int currentPage = 1;
	/**
	 * Flag from the latest reply, compared with Constant.NOT_LAST_PAGE in both onGetResult and
	 * onLoad.
	 */
	private String lastPage = "0"; 	 			  //是否为最后一页   
	/**
	 * When true, the next response replaces the rows instead of being added to them. Type changes,
	 * searches and refreshes set it.
	 */
	private boolean isClearData = false;  		  //是否清空原有数据，切换请求数据类型时为true
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_tender);
		mContext = this;
		// Must run before setListener, because the type popup's y position adds statusBarHeight.
		getStatusBarHeight();
		initView();
		setListener();
		sendRequest();
		
	}
	
	private void getStatusBarHeight(){
		statusBarHeight = Util.getStatusBarHeight(mContext);
	}
	
	private void initView(){
		head_navigation=(HeadNavigation) findViewById(R.id.me_tender_head_navigation);
		head_navigation.setBackImageResource(R.drawable.back);
		head_navigation.setText("我的应标");
		selectTypeLayout = (RelativeLayout) findViewById(R.id.me_tender_search_pull_ry);
		noDataTag = (RelativeLayout) findViewById(R.id.me_tender_tag_layou);
		headLy = (LinearLayout) findViewById(R.id.me_tender_head_layou);
		pullPontent = (TextView) findViewById(R.id.me_tender_pull_content);
		searchEditText = (EditText) findViewById(R.id.me_tender_search_context);
		searchBut = (ImageView) findViewById(R.id.me_tender_search);
		// Built here, so mListView already exists when setListener registers the XListView
		// listener on it.
		initListView(true);
	}
	
	private void setListener(){
		mListView.setXListViewListener(this);
		head_navigation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		selectTypeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The popup gets the current searchType. Its callback ignores an empty or null
				// label; otherwise it stores the type, shows the label and reloads page 1 with
				// clearing. It is anchored top-right, 10 dp from the edge and 108 dp plus
				// statusBarHeight down.
				TypeSelPopWindow menuWindow = new TypeSelPopWindow(MeTenderActivity.this, mHandler,null,searchType, new TagPopListeren() {

					@Override
					public void getTag(String type,String tagContent) {
						if(!"".equals(tagContent) && tagContent != null){
							searchType = type;
							pullPontent.setText(tagContent);
							isClearData = true;
							currentPage = 1;
							sendRequest();
						}
						
					}
				});  
                //显示窗口  
                menuWindow.showAtLocation(  
                		(View) findViewById(R.id.me_tender_search_pull_ry),   
                        Gravity.TOP| Gravity.RIGHT, 
                        DPUtil.dip2px(mContext, 10),//设置layout在PopupWindow中显示的位置  
                        DPUtil.dip2px(mContext, 108) + statusBarHeight);    
			}
		});
		// Hides the keyboard, then reloads page 1 with clearing, using the trimmed box text as the
		// title filter; an empty box sends an empty title.
		searchBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Util.hideSoftInputFromWindow(mContext, view);
				isClearData = true;
				currentPage = 1;
				searchContent = searchEditText.getText().toString().trim();
				sendRequest();
			}
		});
		// Tapping the no-data panel retries with the current page and filters, without setting
		// isClearData.
		noDataTag.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				sendRequest();
				
			}
		});
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
				
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				// The list's position runs one ahead of the adapter's data, so position - 1
				// indexes the adapter's list. The chosen bid's fields go to MeTenderDetailActivity
				// as extras.
				TenderInfo tenderInfo = adapter.getTenderList().get(position - 1);
				Intent intent = new Intent(MeTenderActivity.this,MeTenderDetailActivity.class);
				intent.putExtra("avatarUrl",tenderInfo.getAvatar());
				intent.putExtra("orderId",tenderInfo.getId());
				intent.putExtra("nickName",tenderInfo.getNickname());
				intent.putExtra("tenderStatue",tenderInfo.getBidstatus());
				intent.putExtra("bidstatus_id",tenderInfo.getBidstatus_id()); //招标状态Id
				intent.putExtra("tenderTitle",tenderInfo.getTitle());
				intent.putExtra("tenderDescription",tenderInfo.getRemark());
				startActivity(intent);
			}
		});
	}

	@Override
	public void initListView(boolean isUpPull) {
		// The list starts hidden with pull-to-load set as given, and onGetResult shows it when
		// rows arrive.
		mListView = (XListView) findViewById(R.id.me_tender_listview);
		mListView.setPullLoadEnable(isUpPull);
		// Avatars load asynchronously; the view is found by tag and gets a round copy of the
		// bitmap if such a view is found.
		adapter = new MeTenderAdapter(mContext,new ImageCallbackListener() {
			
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
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("uid", uid);
		requestParams.put("title", searchContent);
		requestParams.put("currentPage", currentPage + "");
		requestParams.put("type", searchType);			//筛选选择类型
		// Caps the rows per page at Constant.PAGE_COUNT.
		requestParams.put("count", Constant.PAGE_COUNT); //每页返回最大条目数
		requestParams.put("token", token);
		String url = Constant.url + Constant.getMyBidList;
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
		// A null result hides the list, shows the no-data panel and leaves isClearData set for the
		// next reply.
		if(result != null){
			noDataTag.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			TenderResInfo tenderResInfo = (TenderResInfo) DataHelper.parserJsonToObj(result, TenderResInfo.class);
			//是否为最后一页
			lastPage = tenderResInfo.getLastPage();
			// A page with more after it turns pull-to-load back on, whatever turned it off.
			if(Constant.NOT_LAST_PAGE.equals(lastPage)){
				mListView.setPullLoadEnable(true);
			}
			// The list is told at once about the clear, so old rows are gone even if the new data
			// is empty.
			if(isClearData){
				adapter.clearData();
				isClearData = false;
				adapter.notifyDataSetChanged();
			}
			adapter.setTenderList(tenderResInfo.getData());
			// A null or empty list after setTenderList swaps the list for the no-data panel.
			if(adapter.getTenderList() != null && !adapter.getTenderList().isEmpty()){
				adapter.notifyDataSetChanged();
			}else{
				mListView.setVisibility(View.GONE);
				noDataTag.setVisibility(View.VISIBLE);
			}
		}else{
			mListView.setVisibility(View.GONE);
			noDataTag.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		Log.i(TAG, "刷新最新");
		// Waits 1000 ms on mHandler before onLoad.
		mHandler.postDelayed(new Runnable() {
						
			@Override
			public void run() {
				// Refresh starts over: onLoad moves currentPage on to page 1, and its reply
				// replaces the rows.
				currentPage = 0;
				isClearData = true;
				onLoad();
						
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		super.onLoadMore();
		Log.i(TAG, "加载更多");
		// Same 1000 ms delay; onLoad decides whether another page exists.
		mHandler.postDelayed(new Runnable() {
					
			@Override
			public void run() {
				onLoad();
					
			}
		}, 1000);
	}
		
	/** 停止加载 */
	private void onLoad() {
		// Refresh, with currentPage at 0, yields page 1, and load-more while pages remain yields
		// the next one. For example, after page 2 with lastPage equal to NOT_LAST_PAGE,
		// currentPage becomes 3.
		if(isClearData || Constant.NOT_LAST_PAGE.equals(lastPage)){
			currentPage++;
			sendRequest();
			mListView.setPullLoadEnable(true);
		}else{
			// At the last page, pull-to-load is turned off until a reply with more pages turns
			// it back on.
			mListView.setPullLoadEnable(false);
			Toast.makeText(mContext, "数据加载完毕", Toast.LENGTH_SHORT).show();
		}
		// Runs on both paths, so both spinners stop and the refresh time updates even when nothing
		// was requested.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(new Date());
	}

}
