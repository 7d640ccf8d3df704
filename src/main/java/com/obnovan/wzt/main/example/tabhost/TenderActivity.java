/*
 * Shows a paged list of tenders from the server, filtered by a search title and by a type picked
 * in TypeSelPopWindow, and opens TenderDetailActivity for a tapped row. Each request goes through
 * sendRequest, and its reply comes back to onGetResult. curRequestType picks both the request that
 * is built and how the reply is parsed, so it must still match the request in flight. On resume,
 * when the stored "isReLogin" flag is "yes", a login request runs first; its reply saves the new
 * token, clears the flag and then requests page one. Search, type choice, refresh and load-more
 * all steer the same currentPage, lastPage and isClearData state.
 */
package com.obnovan.wzt.main.example.tabhost;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.obnovan.wzt.custom.view.listview.XListView;
import com.obnovan.wzt.http.NetWorkTask;
import com.obnovan.wzt.http.bean.Params;
import com.obnovan.wzt.main.adapter.TenderAdapter;
import com.obnovan.wzt.main.example.TenderDetailActivity;
import com.obnovan.wzt.main.example.model.TenderInfo;
import com.obnovan.wzt.main.example.model.TenderResInfo;
import com.obnovan.wzt.main.example.model.UserInfo;
import com.obnovan.wzt.main.example.model.UserResInfo;
import com.obnovan.wzt.main.example.widget.TypeSelPopWindow;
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

public class TenderActivity extends BaseActivity implements BaseInterface {
	private static final String TAG = "TenderActivity";
	private XListView mListView;
	private RelativeLayout selectTypeLayout; //选择的布局
	private TenderAdapter adapter;
	/**
	 * Page number sent as currentPage, starting at 1; every path that starts over resets it to 1,
	 * and only onLoad increments it.
	 */
	private int currentPage = 1;
	private RelativeLayout noDataTag;
	private TextView pullPontent;
	/**
	 * Last-page marker from the latest list reply; onLoad requests a further page only while it
	 * equals Constant.NOT_LAST_PAGE.
	 */
	private String lastPage = "0";
	/**
	 * When true, the next list reply empties the adapter before its rows are set, and the flag
	 * then drops back to false; onLoad also reads it to tell a refresh from a load-more.
	 */
	private boolean isClearData = false;
	
	/**1请求接口，2重登**/
	private int curRequestType = 1;
	/**
	 * Type code from the popup, sent as the "type" parameter and passed back to the popup to
	 * highlight the current choice; null until a type is chosen or onPause runs.
	 */
	private String searchType;
	private EditText searchEditText;
	private RelativeLayout searchLy;
	/**
	 * Trimmed search text sent as "title"; it is set only when the search button is tapped, not as
	 * the user types.
	 */
	private String searchContent;
	/**
	 * Used to place the type popup below the status bar.
	 */
	private int statusBarHeight;
	private LinearLayout headLy;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tender);
        mContext = this;
        getStatusBarHeight();
        initView();
        setListener();
    }
	
	@Override
	protected void onPause() {
		// Filters are dropped on pause and the type label reset to match, so the reload in
		// onResume lists all types with no title filter.
		searchType = "";
		searchContent = "";
		searchEditText.setText("");
		pullPontent.setText("全部");
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences info = getSharedPreferences("user_info", MODE_PRIVATE);
		String isReLogin = info.getString("isReLogin", null);
		// The login branch leaves the page settings alone because the login reply in onGetResult
		// resets them before it requests the list.
		if ("yes".equals(isReLogin)) {
			curRequestType = 2;
			sendRequest();
		} else {
			curRequestType = 1;
			isClearData = true;
        	currentPage = 1;
        	mListView.setPullLoadEnable(true);
			sendRequest();
		}
	}

	/**获取状态栏高度*/
	private void getStatusBarHeight() {
		statusBarHeight = Util.getStatusBarHeight(mContext);
	}

	private void initView() {
        selectTypeLayout = (RelativeLayout) findViewById(R.id.tender_search_pull_ry);
        noDataTag = (RelativeLayout) findViewById(R.id.tender_tag_layou);
        headLy = (LinearLayout) findViewById(R.id.tender_head_layou);
        pullPontent = (TextView) findViewById(R.id.tender_pull_content); //类型
        
        searchEditText = (EditText) findViewById(R.id.tender_search_context);
        searchLy = (RelativeLayout) findViewById(R.id.tender_search_ly);
        
        initListView(true);
	}
	
	private void setListener() {
		mListView.setXListViewListener(this);
		selectTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TypeSelPopWindow menuWindow = new TypeSelPopWindow(TenderActivity.this, mHandler, null, searchType, new TagPopListeren() {
                	
                	@Override
                	public void getTag(String type, String tagContent) {
                		// An empty or null label is ignored, which leaves the previous type and
                		// list in place.
                		if (!"".equals(tagContent) && tagContent != null) {
                			searchType = type;
                			pullPontent.setText(tagContent);
                			isClearData = true;
                        	currentPage = 1;
                			sendRequest();
                		}
                	}
				});
                // Placed by window gravity, not relative to the anchor view: 10dp from the right
                // edge and the status bar height plus 108dp from the top.
                menuWindow.showAtLocation((View) findViewById(R.id.tender_search_pull_ry), Gravity.TOP | Gravity.RIGHT, 
                		DPUtil.dip2px(mContext, 10), (statusBarHeight + DPUtil.dip2px(mContext, 108)));
            }
        });
		/**搜索按钮*/
		searchLy.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The search keeps the current type filter and restarts at page 1 with clearing,
				// so its results replace the old rows.
				Util.hideSoftInputFromWindow(mContext, arg0);
				currentPage = 1;
    			isClearData = true;
				searchContent = searchEditText.getText().toString().trim();
				sendRequest();
			}
		});
		/**返回的标签*/
		noDataTag.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retries with the page, filters and clearing flag unchanged, which lets the user
				// reload after an empty or failed reply.
				sendRequest();
			}
		});
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		/**list的item事件*/
        mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			    // Position is shifted down by one before indexing the adapter's list, so list
			    // position 1 maps to the first tender.
			    TenderInfo tenderInfo = adapter.getTenderList().get(position - 1);
			    tenderInfo.getId();
				Intent intent = new Intent(TenderActivity.this, TenderDetailActivity.class);
				intent.putExtra("avatar_url", tenderInfo.getAvatar());
				intent.putExtra("order_id", tenderInfo.getId());
				intent.putExtra("money", tenderInfo.getMoney());
				startActivity(intent);
			}
        });
	}

	/** isUpPull是否上拉刷新 */
	@Override
	public void initListView(boolean isUpPull) {
		mListView = (XListView) findViewById(R.id.tender_listview);
		mListView.setPullLoadEnable(isUpPull);
		// The callback finds the list view whose tag equals the image URL and sets a rounded copy
		// of the bitmap; when no view carries that tag, the bitmap is dropped.
		adapter = new TenderAdapter(mContext, new ImageCallbackListener() {
			@Override
			public void imageLoaded(Bitmap imageBitmap, Object imageUrl) {
				ImageView imageView = (ImageView) mListView.findViewWithTag(imageUrl);
                if (imageView != null) {
                    imageView.setImageBitmap(ImageHelper.toRoundBitmap(imageBitmap));
                }
			}
		});
		mListView.setAdapter(adapter);
		// The list stays hidden until a list reply makes it visible.
		mListView.setVisibility(View.GONE);
	}

	/**
	 * 网络请求
	 */
	@Override
	public void sendRequest() {
		String url = "";
		Map<String, String> requestParams = new HashMap<String, String>();

		// Type 1 builds the list query and type 2 the login; uid, token, username and password are
		// inherited fields, not set in this class except token after login.
		if (curRequestType == 1) {
			requestParams.put("uid", uid);
			requestParams.put("title", searchContent);
			requestParams.put("currentPage", currentPage + "");
			requestParams.put("type", searchType);
			requestParams.put("count", Constant.PAGE_COUNT);
			requestParams.put("token", token);
			url = Constant.url + "/doctor/getTenderList";
        } else if (curRequestType == 2) {
        	url = Constant.url + "/privilege/login";
    		requestParams.put("account", username);
    		requestParams.put("pwd", password);
    		requestParams.put("role", "2");
    		requestParams.put("deviceType", "2");
        }
		
		Params params = new Params();
		params.isShowProgress = true;
		params.listener = this;
		params.url = url;
		params.params = requestParams;

		// The reply arrives in onGetResult, which reads curRequestType rather than the tag to
		// decide how to parse it.
		new NetWorkTask().executeProxy(params);
	}

	/**
	 * 响应结果处理
	 * **/
	@Override
	public void onGetResult(Object object, int tag) {
		super.onGetResult(object, tag);
		// A null object counts as failure: the list branch shows the empty tag, and a failed login
		// gets no retry.
		if (object != null) {
			TenderResInfo tenderResInfo = null;
			UserResInfo userResInfo = null;
			switch (curRequestType) {
			case 1:
				noDataTag.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				tenderResInfo = (TenderResInfo)DataHelper.parserJsonToObj(object, TenderResInfo.class);
				lastPage = tenderResInfo.getLastPage();
				// A page with more after it turns load-more back on, whatever turned it off.
				if (Constant.NOT_LAST_PAGE.equals(lastPage)) {
					mListView.setPullLoadEnable(true);
				}
				// A fresh query drops the old rows and resets the flag before the new page is set;
				// a load-more reply, with the flag false, skips this step.
				if (isClearData) {
					adapter.clearData();
			        isClearData = false;
			        adapter.notifyDataSetChanged();
				}
				adapter.setTenderList(tenderResInfo.getData());
				// Checked after the new page is set, so the empty view appears only when the
				// adapter holds no rows at all.
				if (adapter.getTenderList() == null || adapter.getTenderList().isEmpty()) {
					mListView.setVisibility(View.GONE);
					noDataTag.setVisibility(View.VISIBLE);
				} else {
					adapter.notifyDataSetChanged();
				}
				break;
			case 2:
				userResInfo = (UserResInfo)DataHelper.parserJsonToObj(object, UserResInfo.class);
				UserInfo info = userResInfo.getData();
				SharedPreferences preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
				Editor editor = preferences.edit();
				// The token is replaced only when the reply carries user data, but the flag is
				// removed either way, since putString with null acts as a remove, so the next
				// resume goes straight to the list.
				if (info != null) {
					editor.putString("token", info.getToken());
					token = info.getToken();
				}
				editor.putString("isReLogin", null);
				editor.commit();
				// The list request follows at once with page 1 and clearing, matching onResume's
				// normal branch.
				curRequestType = 1;
				isClearData = true;
	        	currentPage = 1;
	        	mListView.setPullLoadEnable(true);
				sendRequest();
				break;
			}
		} else {
			if (curRequestType == 1) {
				mListView.setVisibility(View.GONE);
				noDataTag.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		Log.i(TAG, "刷新最新");
		// After a one-second delay the refresh marks page 1 with clearing, so onLoad takes its
		// else branch, turns load-more off and reloads page 1; a reply whose lastPage equals
		// Constant.NOT_LAST_PAGE turns it back on.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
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
        // Example: on page 2, with lastPage equal to Constant.NOT_LAST_PAGE and no pending clear,
        // onLoad raises the page to 3 and requests it; once lastPage differs, it shows the
        // end-of-data toast instead.
        mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
			    onLoad();
			}
		}, 1000);
	}
	
	private void onLoad() {
		if (NetUtil.checkNetType(mContext)) {
			// Another page is requested only while lastPage equals Constant.NOT_LAST_PAGE and
			// no reload is due; otherwise load-more is turned off, and on page 1 (a refresh) the
			// first page is reloaded with clearing.
			if (Constant.NOT_LAST_PAGE.equals(lastPage) && !isClearData) {
		    	currentPage++;
		    	sendRequest();
		    	mListView.setPullLoadEnable(true);
	    	} else {
	    		mListView.setPullLoadEnable(false);
	    		if (currentPage == 1) {
	    			isClearData = true;
	    			sendRequest();
	    		} else {
	    			Toast.makeText(mContext, "数据加载完毕", Toast.LENGTH_SHORT).show();
	    		}
	    	}
		} else {
			// Without a network, load-more stays off until a later reply or reset turns it on
			// again.
			mListView.setPullLoadEnable(false);
			Toast.makeText(mContext, "网络连接失败，请检查重试", Toast.LENGTH_LONG).show();
		}
		
		// Both indicators stop right after sendRequest returns, not when the reply is handled.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(new Date());
	}
}
