/*
 * Lists the user's replies in a pull-to-refresh XListView. Each request sends uid, token, the page
 * number and page size through NetWorkTask, and onGetResult parses the reply into MeReplyResInfo
 * and feeds the adapter. Paging state sits in currentPage and lastPage: refresh and load-more both
 * call onLoad after one second, which moves to the next page only while lastPage equals
 * NOT_LAST_PAGE. Tapping a row opens ConsulationDetailActivity with that row's data.
 */
package com.obnovan.wzt.main.me;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.obnovan.wzt.R;
import com.obnovan.wzt.base.BaseActivity;
import com.obnovan.wzt.base.BaseInterface;
import com.obnovan.wzt.custom.view.HeadNavigation;
import com.obnovan.wzt.custom.view.listview.XListView;
import com.obnovan.wzt.http.NetWorkTask;
import com.obnovan.wzt.http.bean.Params;
import com.obnovan.wzt.main.example.ConsulationDetailActivity;
import com.obnovan.wzt.main.me.adapter.MeReplyAdapter;
import com.obnovan.wzt.main.me.model.MeReplyResInfo;
import com.obnovan.wzt.tool.Constant;
import com.obnovan.wzt.tool.DataHelper;
import com.obnovan.wzt.tool.NetUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的回答
 */
public class MeReplyActivity  extends BaseActivity implements BaseInterface{
	private HeadNavigation head_navigation;
	private XListView mListView;
	private MeReplyAdapter adapter;
	/**
	 * One-based page number sent to the server; onLoad increments it before each further request.
	 */
	private int currentPage = 1;// 当前页
	/**
	 * Taken from each reply; only Constant.NOT_LAST_PAGE lets onLoad ask for another page.
	 */
	private String lastPage = "0";// 标识最后一页
	private String consulation_id = null;// 关于消息ID
	private static final String TAG = "MeReplyActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_reply);
		mContext = this;
		initView();
		setListener();
		// Loads page 1 as soon as the screen opens.
		sendRequest();
	}
	private void initView() {
		head_navigation = (HeadNavigation) findViewById(R.id.me_reply_head_navigation);
	    head_navigation.setBackImageResource(R.drawable.back);
		head_navigation.setText("我的回答"); 
		mListView = (XListView) findViewById(R.id.me_reply_listview);
		initListView(true);
	}
	private void setListener()
	{
		mListView.setXListViewListener(this);
		//点击后退
		head_navigation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MeReplyActivity.this.finish();
			}
		});
		//listview的item的点击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// List positions run one ahead of adapter rows, so position 1 is row 0.
				MeReplyResInfo.MeReplyInfo taskInfo=MeReplyActivity.this.adapter.getList().get(position-1);
				Intent intent = new Intent(MeReplyActivity.this, ConsulationDetailActivity.class);
		        intent.putExtra("consulation_id", taskInfo.getId());
				intent.putExtra("userId", taskInfo.getUid());
				intent.putExtra("from", "MeReplyActivity");
				intent.putExtra("nickName", taskInfo.getNickname());
				intent.putExtra("pulishTime", taskInfo.getAdd_time());
				startActivity(intent);
			}

		});
		
	}
	/*
	 * 初始化ListView
	 */
	@Override
	public void initListView(boolean isUpPull) {
		// Builds a fresh adapter each call, so earlier rows are dropped.
		mListView = (XListView) findViewById(R.id.me_reply_listview);		
		mListView.setPullLoadEnable(isUpPull);
		adapter = new MeReplyAdapter(mContext);
		mListView.setAdapter(adapter);
	}

	@Override
	public void sendRequest() {
		// 获取我的回答列表，访问网络，请求数据
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("uid", uid);// uid
		requestParams.put("currentPage", currentPage + "");// 页数
		requestParams.put("count", Constant.PAGE_COUNT);// 单页条数
		requestParams.put("token", token);// token

		String url = Constant.url + Constant.doctorReplayList;
		Params params = new Params();
		params.isShowProgress = true;// 是否显示等待进度条
		params.listener = this;
		params.url = url;
		params.params = requestParams;

		new NetWorkTask().executeProxy(params);
	}

	@Override
	public void onGetResult(Object result, int iError) {
		super.onGetResult(result, iError);
		// A null result leaves the list as it was.
		if(result!=null)
		{
			MeReplyResInfo resInfo = (MeReplyResInfo) DataHelper
					.parserJsonToObj(result, MeReplyResInfo.class);
			lastPage = resInfo.getLastPage();// 最后一页标识
					// Page 1 replaces the rows; later pages are appended by setList.
					if (currentPage == 1) {
						adapter.getList().clear();
					}
					adapter.setList(resInfo.getData());
					if (adapter.getList() != null && !adapter.getList().isEmpty()) {
						adapter.notifyDataSetChanged();
					}
			}
		}

	@Override
	public void onRefresh() {
		super.onRefresh();
		Log.i(TAG, "刷新最新");
		// The reload runs one second later on mHandler. onLoad advances the page and asks only
		// while more pages are marked, so a refresh starts before page 1 with more pages marked.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				currentPage = 0;
				lastPage = Constant.NOT_LAST_PAGE;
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
	 * 加载下一页并结束刷新状态
	 */
	private void onLoad() {
		// Offline, loading more is disabled; in every branch the refresh and load-more indicators
		// are stopped below.
		if (NetUtil.checkNetType(mContext)) {
			if (Constant.NOT_LAST_PAGE.equals(lastPage)) {// 不是最后一页
				currentPage++;
				sendRequest();
			} else {
				// Once the last page is reached, pull-up loading is turned off and the user is
				// told.
				mListView.setPullLoadEnable(false);
				Toast.makeText(mContext, "数据加载完毕", Toast.LENGTH_SHORT).show();
			}
		} else {
			mListView.setPullLoadEnable(false);
			Toast.makeText(mContext, "网络连接失败，请检查重试", Toast.LENGTH_LONG)
					.show();
		}
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(new Date());
	}
}
