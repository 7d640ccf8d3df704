/*
 * Base activity that, on creation, reads saved user fields from the private "user_info"
 * preferences, creates a main-thread Handler and records its start time. It also gives empty
 * handlers for request results, list refresh and load-more, so subclasses override only the ones
 * they need.
 */
package com.obnovan.wzt.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.obnovan.wzt.custom.view.listview.XListView;
import com.obnovan.wzt.http.listener.OnResultListener;

public class  BaseActivity extends Activity implements OnResultListener, XListView.IXListViewListener{

	protected Context mContext;
	protected Handler mHandler;
	protected String uid,token,username,password;
	/** 当前请求的url **/
	protected String curRequestLinkFlag;
	protected long currentTimeMillis;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A key that was never saved comes back as null, so uid, token, username and password stay
        // null until a login stores them. Subclasses must call super.onCreate before reading them.
        SharedPreferences spf = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        mHandler = new Handler(); 
        this.uid = spf.getString("uid", null);
   	    this.token = spf.getString("token",null);
   	    this.username = spf.getString("username",null);
   	    this.password = spf.getString("pwd", null);
        currentTimeMillis = System.currentTimeMillis();
    }
	
	@Override
	public void onGetResult(Object result,int linkMethod) {}
	
	
	@Override
	public void onLoadMore() {}
	/**PullToRefresh based class will override methods as below*/
	@Override
	public void onRefresh() {}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
}
