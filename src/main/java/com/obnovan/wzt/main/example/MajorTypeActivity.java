/*
 * Shows a list of department types fetched from the server and lets the user mark at most one of
 * them, then returns the choice to the caller. onCreate builds the header and list, wires
 * listeners and sends the first page request; onGetResult fills the adapter and records whether
 * more pages exist. The selection lives in searchType, typeContent and isSelected, which the item
 * listener updates together and both header buttons read when they build the result intent. Pull
 * gestures wait one second and then either request the next page or report that loading is done.
 */
package com.obnovan.wzt.main.example;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.Toast;

import com.obnovan.wzt.R;
import com.obnovan.wzt.base.BaseActivity;
import com.obnovan.wzt.base.BaseInterface;
import com.obnovan.wzt.custom.view.HeadNavigation;
import com.obnovan.wzt.custom.view.listview.XListView;
import com.obnovan.wzt.http.NetWorkTask;
import com.obnovan.wzt.http.bean.Params;
import com.obnovan.wzt.main.adapter.MajorTypeAdapter;
import com.obnovan.wzt.main.example.model.MajorTypeResInfo;
import com.obnovan.wzt.main.example.model.MajorTypeResInfo.MajorTypeInfo;
import com.obnovan.wzt.tool.Constant;
import com.obnovan.wzt.tool.DataHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * @ClassName MajorTypeActivity
 * @Description 科室分类
 */
public class MajorTypeActivity extends BaseActivity implements BaseInterface {

	private static final String TAG = "MajorTypeActivity";
	private XListView mListView;
	private MajorTypeAdapter adapter;
	private int currentPage = 1;
	private HeadNavigation head_navigation;
	private String lastPage = "0";
	private String searchType;
	private String typeContent;
	private Context mContext;
	/**
	 * True exactly while one item is checked; it blocks a second selection until the checked row
	 * is tapped again.
	 */
	private boolean isSelected = false;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consulation_type);
		mContext = this;
		initView();
		setListener();
		sendRequest();
	}
	
    /**
     * 初始化view
     */
	private void initView() {
		head_navigation = (HeadNavigation) findViewById(R.id.consulation_type_head_navigation);
		head_navigation.setBackImageResource(R.drawable.back);
		head_navigation.setText("筛选");
		head_navigation.setRightText("确定");
		initListView(false);
	}

	/**
	 * 设置监听器
	 */
	private void setListener() {

		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
                // Row positions are shifted down by one before use, so tapping row 1 reads adapter
                // item 0 and looks up the check image tagged 0.
                MajorTypeInfo info = adapter.getList().get(position-1);
                
                ImageView mView = (ImageView) view.findViewWithTag(position - 1);
                // A hidden check image means this row is unselected: it becomes selected only if
                // no other row is, otherwise a toast refuses.
                if (mView.getVisibility() == View.GONE) {
                	if (isSelected) {
                		Toast.makeText(mContext,  "只能选择一个科室", Toast.LENGTH_SHORT).show();
                	} else {
                		mView.setVisibility(View.VISIBLE);
                		mView.setImageResource(R.drawable.type_select);
                		searchType = info.getId();
                		typeContent = info.getName();
                		isSelected = true;
                	}
                    
                } else {
                    // Tapping the checked row clears the selection to empty strings, so a later
                    // result carries empty typeId and typeStr rather than null.
                    mView.setVisibility(View.GONE);
                    searchType = "";
                    typeContent = "";
                    isSelected = false;
                }
			}
		});

		// Back and the right-hand confirm text both return RESULT_OK with the current selection;
		// if nothing was ever chosen, the two extras are null.
		head_navigation.getBack().setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
                    Intent intent = new Intent();
                    intent.putExtra("SUCCESS", Constant.SUCCESS);
                    intent.putExtra("typeId", searchType);
                    intent.putExtra("typeStr", typeContent);
                    setResult(RESULT_OK, intent);
					finish();
					break;
				}
				return true;
			}
		});

	    head_navigation.getRightText().setOnTouchListener(new OnTouchListener() {
	    	
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    Intent intent = new Intent();
                    intent.putExtra("SUCCESS", Constant.SUCCESS);
                    intent.putExtra("typeId", searchType);
                    intent.putExtra("typeStr", typeContent);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                }
                return true;
            }
        });

	}

	@Override
	public void initListView(boolean isUpPull) {
		mListView = (XListView) findViewById(R.id.consulation_type_listview);
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(isUpPull);
		// A new empty adapter is set here; its data arrives later through onGetResult.
		adapter = new MajorTypeAdapter(mContext);
		mListView.setAdapter(adapter);
	}

	@Override
	public void sendRequest() {
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("uid", uid);
		// currentPage starts at 1 and is raised only by onLoad, so each call asks for the page
		// after the last one requested.
		requestParams.put("currentPage", currentPage + "");
		requestParams.put("count", Constant.PAGE_COUNT);
		requestParams.put("token", token);
		String url = Constant.url + Constant.majorList;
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
		if (result != null) {
			// lastPage is kept from every response and decides in onLoad whether another page is
			// requested; an empty or missing data list leaves the adapter as it was.
			MajorTypeResInfo resInfo = (MajorTypeResInfo) DataHelper.parserJsonToObj(result, MajorTypeResInfo.class);
			lastPage = resInfo.getLastPage();
			List<MajorTypeInfo> mList = resInfo.getData();
			if (mList != null && !mList.isEmpty()) {
				adapter.setList(mList);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		Log.i(TAG, "刷新最新");
		// Waits one second on the shared handler before onLoad, which also ends the refresh
		// indicator.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		super.onLoadMore();
		Log.i(TAG, "加载更多");
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 1000);
	}

	/**
	 * 刷新或加载时调用 重新设置刷新和加载数据
	 */
	private void onLoad() {

		// Refresh and load-more both end here, so either gesture advances currentPage and fetches
		// the next page while the last response said more remain; e.g. after page 1 with more
		// pages, page 2 is requested.
		if (Constant.NOT_LAST_PAGE.equals(lastPage)) {
			currentPage++;
			sendRequest();
		} else {
			Toast.makeText(mContext, "数据加载完毕", Toast.LENGTH_SHORT).show();
		}

		// Both indicators are stopped whatever gesture started the load, since this method serves
		// both.
		mListView.stopRefresh();
		mListView.stopLoadMore();

		// 刷新的时间
		mListView.setRefreshTime(new Date());
	}

}
