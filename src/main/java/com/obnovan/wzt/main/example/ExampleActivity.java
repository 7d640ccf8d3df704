/*
 * Hosts two tabs, each running its own child activity, and drives them from two custom TextView
 * buttons instead of the stock tab indicators. A touch-up on either button selects the matching
 * tab by tag and swaps the two buttons' text and background colours so the chosen one stands out.
 * Tab changes and activity results that reach this host go to whichever child activity is current,
 * but only if it implements the matching listener interface.
 */
package com.obnovan.wzt.main.example;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.obnovan.wzt.R;
import com.obnovan.wzt.listeren.MyOnTabChangeListener;
import com.obnovan.wzt.listeren.OnTabActivityResultListener;
import com.obnovan.wzt.main.example.tabhost.ConsulationActivity;
import com.obnovan.wzt.main.example.tabhost.TenderActivity;

public class ExampleActivity extends TabActivity implements OnTouchListener {

	/**
	 * Shared with the inner tab-change listener, which reads the current tab index from it;
	 * assigned in init before that listener is registered.
	 */
	public TabHost mth;
	/**
	 * Tab tags, also used as indicator labels; onTouch selects tabs by these tags, so they must
	 * match the tags given to newTabSpec.
	 */
	public static final String TAB_TENDER = "应标";
	public static final String TAB_CONSULATION = "咨询";
	private TextView e_tab_tv1, e_tab_tv2;// 点击按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.example);
		init();
	}

	private void init() {

		// 获取TabHost容器
		mth = this.getTabHost();
		TabSpec ts1 = mth.newTabSpec(TAB_TENDER).setIndicator(TAB_TENDER);
		ts1.setContent(new Intent(ExampleActivity.this, TenderActivity.class));
		// 讲TabSpec添加到TabHost中
		mth.addTab(ts1);

		TabSpec ts3 = mth.newTabSpec(TAB_CONSULATION).setIndicator(
				TAB_CONSULATION);

		ts3.setContent(new Intent(ExampleActivity.this,
				ConsulationActivity.class));

		mth.addTab(ts3);

		e_tab_tv1 = (TextView) this.findViewById(R.id.e_tab_tv1);
		e_tab_tv2 = (TextView) this.findViewById(R.id.e_tab_tv2);
		
		
		
		e_tab_tv1.setOnTouchListener(this);
		e_tab_tv2.setOnTouchListener(this);
		
		// Registered after both tabs are added, so the selection made while adding them is not
		// reported to any child.
		mth.setOnTabChangedListener(new OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				// The child activity of the newly shown tab receives the new index, e.g. 1 after
				// switching to the TAB_CONSULATION tab, since it was added second.
				Activity subActivity = getLocalActivityManager().getCurrentActivity();
				if(subActivity instanceof MyOnTabChangeListener) {
					MyOnTabChangeListener listener = (MyOnTabChangeListener)subActivity;
					listener.onTabChange(mth.getCurrentTab());
				}
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		// 切换应标
		case R.id.e_tab_tv1:
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				mth.setCurrentTabByTag(TAB_TENDER);
				e_tab_tv1.setTextColor(Color.parseColor("#20c7be"));
				e_tab_tv2.setTextColor(Color.parseColor("#ffffff"));
				e_tab_tv1.setBackgroundColor(Color.parseColor("#ffffff"));
				e_tab_tv2.setBackgroundColor(Color.parseColor("#20c7be"));
				break;
			default:
				break;
			}
			break;

		case R.id.e_tab_tv2:
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				mth.setCurrentTabByTag(TAB_CONSULATION);
				e_tab_tv1.setTextColor(Color.parseColor("#ffffff"));
				e_tab_tv2.setTextColor(Color.parseColor("#20c7be"));
				e_tab_tv1.setBackgroundColor(Color.parseColor("#20c7be"));
				e_tab_tv2.setBackgroundColor(Color.parseColor("#ffffff"));
				break;
			default:
				break;
			}
			break;
		}
		// Every touch on the two buttons is consumed, so other click handlers set on them will not
		// receive it.
		return true;
	}
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		// The current tab's child gets the result first, and only if it implements
		// OnTabActivityResultListener; the default handling still runs afterwards.
		Activity subActivity = getLocalActivityManager().getCurrentActivity();
		if(subActivity instanceof OnTabActivityResultListener) {
			OnTabActivityResultListener listener = (OnTabActivityResultListener)subActivity;
			listener.onTabActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);  
    }  
}
