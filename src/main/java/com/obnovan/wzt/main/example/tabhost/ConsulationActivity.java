/*
 * Shows a paged, searchable list of consultations inside a tab, filtered by a department chosen in
 * MajorTypeActivity and by a title search. Every fresh list goes through reload, which sets
 * currentPage to 1 and flags isClearData so the adapter is emptied before the next result is
 * handed to it. sendRequest posts uid, token, page, count, title and type to the doctor list URL,
 * and the answer arrives in onGetResult, which parses it, updates lastPage and shows either the
 * list or the no-data tag. Pull gestures wait one second on mHandler before onLoad decides what to
 * fetch and closes the XListView headers.
 */
package com.obnovan.wzt.main.example.tabhost;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnovan.wzt.R;
import com.obnovan.wzt.base.BaseActivity;
import com.obnovan.wzt.base.BaseInterface;
import com.obnovan.wzt.custom.view.listview.XListView;
import com.obnovan.wzt.http.NetWorkTask;
import com.obnovan.wzt.http.bean.Params;
import com.obnovan.wzt.listeren.MyOnTabChangeListener;
import com.obnovan.wzt.listeren.OnTabActivityResultListener;
import com.obnovan.wzt.main.adapter.ConsulationAdapter;
import com.obnovan.wzt.main.example.ConsulationDetailActivity;
import com.obnovan.wzt.main.example.MajorTypeActivity;
import com.obnovan.wzt.main.example.model.ConsulationInfo;
import com.obnovan.wzt.main.example.model.ConsulationResInfo;
import com.obnovan.wzt.tool.Constant;
import com.obnovan.wzt.tool.DataHelper;
import com.obnovan.wzt.tool.ImageHelper;
import com.obnovan.wzt.tool.NetUtil;
import com.obnovan.wzt.tool.Util;
import com.obnovan.wzt.tool.cache.ImageCallbackListener;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 咨询列表: the second tab of ExampleActivity. The department filter comes back from
 * MajorTypeActivity through the parent, which hands results on to this tab.
 */
public class ConsulationActivity extends BaseActivity implements BaseInterface, MyOnTabChangeListener, OnTabActivityResultListener {
	private static final String TAG = "ConsulationActivity";
	private static final int REQUEST_MAJOR_TYPE = 1;
	private XListView mListView;
	private RelativeLayout selectTypeLayout; //选择科室
	private ConsulationAdapter adapter;
	/**
	 * 1-based page sent as currentPage; reset to 1 by reload and raised only by onLoad when
	 * lastPage matches Constant.NOT_LAST_PAGE.
	 */
	private int currentPage = 1;
	private RelativeLayout noDataTag;
	private TextView pullPontent;
	/**
	 * Page flag from the latest response; starts at "0" and is compared with
	 * Constant.NOT_LAST_PAGE before loading more.
	 */
	private String lastPage = "0";
	/**
	 * Set by reload and cleared in onGetResult after the adapter is emptied, so only the first
	 * successful response after a reload drops the old rows; a failed request leaves it set.
	 */
	private boolean isClearData = false;
	private String searchType;
	private EditText searchEditText;
	private RelativeLayout searchLy;
	/**
	 * Trimmed search text, sent as title; set only when the search button is tapped, not as the
	 * user types.
	 */
	private String searchContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consulation);
		mContext = this;
		initView();
		setListener();
	}

	/** 切换到本标签时刷新第一页 */
	@Override
	public void onTabChange(int index) {
		reload();
	}

	/** 清空列表, 重新请求第一页 */
	private void reload() {
		isClearData = true;
		currentPage = 1;
		// Re-enables load more, which onLoad turns off at the last page or when offline.
		mListView.setPullLoadEnable(true);
		sendRequest();
	}

	/** 科室筛选的结果 */
	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		// The result is ignored unless the extras carry SUCCESS equal to Constant.SUCCESS, so a
		// cancelled or failed pick keeps the current filter.
		if (requestCode == REQUEST_MAJOR_TYPE && resultCode == Activity.RESULT_OK && data != null
				&& Constant.SUCCESS.equals(data.getStringExtra("SUCCESS"))) {
			searchType = data.getStringExtra("typeId");
			String typeStr = data.getStringExtra("typeStr");
			pullPontent.setText(Util.isNotBlank(typeStr) ? typeStr : "全部");
			reload();
		}
	}

	private void initView() {
		selectTypeLayout = (RelativeLayout) findViewById(R.id.consult_search_pull_ry);
		noDataTag = (RelativeLayout) findViewById(R.id.consult_tag_layou);
		pullPontent = (TextView) findViewById(R.id.consult_pull_content);
		searchEditText = (EditText) findViewById(R.id.consult_search_context);
		searchLy = (RelativeLayout) findViewById(R.id.consult_search_ly);
		initListView(true);
	}

	private void setListener() {
		mListView.setXListViewListener(this);
		selectTypeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 由父activity启动, 结果才会回到ExampleActivity再转给本标签
				Intent intent = new Intent(ConsulationActivity.this, MajorTypeActivity.class);
				getParent().startActivityForResult(intent, REQUEST_MAJOR_TYPE);
			}
		});
		/**搜索按钮*/
		searchLy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Util.hideSoftInputFromWindow(mContext, v);
				// Read only here; later edits are not sent until the button is tapped again.
				searchContent = searchEditText.getText().toString().trim();
				reload();
			}
		});
		/**无数据的标签*/
		noDataTag.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retries without reload, so isClearData and currentPage stay as they were.
				sendRequest();
			}
		});
		/**list的item事件, position比数据下标大1*/
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ConsulationInfo info = adapter.getList().get(position - 1);
				Intent intent = new Intent(ConsulationActivity.this, ConsulationDetailActivity.class);
				intent.putExtra("consulation_id", info.getId());
				intent.putExtra("userId", info.getUid());
				intent.putExtra("nickName", info.getNickname());
				intent.putExtra("pulishTime", info.getTime());
				intent.putExtra("avatar_url", info.getThumb_avatar());
				startActivity(intent);
			}
		});
	}

	/** isUpPull是否上拉刷新 */
	@Override
	public void initListView(boolean isUpPull) {
		mListView = (XListView) findViewById(R.id.consult_listview);
		mListView.setPullLoadEnable(isUpPull);
		// Image callbacks arrive later, so the view is looked up by tag and skipped when no view
		// in the list carries that tag.
		adapter = new ConsulationAdapter(mContext, new ImageCallbackListener() {
			@Override
			public void imageLoaded(Bitmap imageBitmap, Object tag) {
				ImageView imageView = (ImageView) mListView.findViewWithTag(tag);
				if (imageView != null) {
					imageView.setImageBitmap(ImageHelper.toRoundBitmap(imageBitmap));
				}
			}
		});
		mListView.setAdapter(adapter);
		mListView.setVisibility(View.GONE);
	}

	/**
	 * 网络请求
	 */
	@Override
	public void sendRequest() {
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("uid", uid);
		requestParams.put("token", token);
		requestParams.put("currentPage", currentPage + "");
		requestParams.put("count", Constant.PAGE_COUNT);
		requestParams.put("title", searchContent);
		requestParams.put("type", searchType);

		Params params = new Params();
		params.isShowProgress = true;
		params.listener = this;
		params.url = Constant.url + Constant.getDoctorList;
		params.params = requestParams;

		new NetWorkTask().executeProxy(params);
	}

	/**
	 * 响应结果处理
	 */
	@Override
	public void onGetResult(Object object, int tag) {
		super.onGetResult(object, tag);
		// A null object marks a failed request; the list is hidden and the no-data tag then serves
		// as the retry button.
		if (object != null) {
			noDataTag.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			ConsulationResInfo resInfo = (ConsulationResInfo) DataHelper.parserJsonToObj(object, ConsulationResInfo.class);
			lastPage = resInfo.getLastPage();
			if (isClearData) {
				adapter.clearData();
				isClearData = false;
			}
			adapter.setList(resInfo.getData());
			// Checks the adapter's whole list after setList, not just this response's data.
			if (adapter.getList().isEmpty()) {
				mListView.setVisibility(View.GONE);
				noDataTag.setVisibility(View.VISIBLE);
			}
			adapter.notifyDataSetChanged();
		} else {
			mListView.setVisibility(View.GONE);
			noDataTag.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		Log.i(TAG, "刷新最新");
		// onLoad runs one second later on mHandler, and the refresh header stays open until onLoad
		// calls stopRefresh.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad(true);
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
				onLoad(false);
			}
		}, 1000);
	}

	/** refresh为true时重新加载第一页, 否则在还有下一页时加载下一页 */
	private void onLoad(boolean refresh) {
		if (NetUtil.checkNetType(mContext)) {
			if (refresh) {
				reload();
			} else if (Constant.NOT_LAST_PAGE.equals(lastPage)) {
				// Example: lastPage equal to Constant.NOT_LAST_PAGE while on page 2 moves
				// currentPage to 3 and requests it without clearing; any other value disables load
				// more.
				currentPage++;
				sendRequest();
			} else {
				mListView.setPullLoadEnable(false);
				Toast.makeText(mContext, "数据加载完毕", Toast.LENGTH_SHORT).show();
			}
		} else {
			// Offline also disables load more until reload enables it again, even when a refresh
			// was asked for.
			mListView.setPullLoadEnable(false);
			Toast.makeText(mContext, "网络连接失败，请检查重试", Toast.LENGTH_LONG).show();
		}
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(new Date());
	}
}
