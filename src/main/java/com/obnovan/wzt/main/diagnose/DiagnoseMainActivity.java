/*
 * Hosts three tabs, each backed by its own activity intent, and drives them from three TextViews
 * in the layout acting as tab buttons. The tab tags double as lookup keys, so the touch handler
 * selects a tab by the same constant used when it was added. On a finger release the chosen tab
 * becomes current and the colours are swapped so that label is teal on white and the other two are
 * white on teal.
 */
package com.obnovan.wzt.main.diagnose;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import com.obnovan.wzt.R;
import com.obnovan.wzt.main.diagnose.tabhost.DiagnoseActivity;
import com.obnovan.wzt.main.diagnose.tabhost.SubscribeActivity;
import com.obnovan.wzt.main.diagnose.tabhost.TreatActivity;

public class DiagnoseMainActivity extends TabActivity implements View.OnTouchListener {
	public TextView d_tab_tv1, d_tab_tv2, d_tab_tv3;
	public TabHost mth;
	/**
	 * Used both as tab tags and as keys for setCurrentTabByTag, so renaming one needs no other
	 * change.
	 */
	public final static String TAB_SUBSCRIBE = "预约";
	public final static String TAB_DIAGNOSE = "出诊";
	public final static String TAB_TREAT = "已看诊";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which fixes the window features.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.diagnose_main);

		init();

	}

	private void init() {
		mth = getTabHost();

		// The first tab added becomes the current one, so the diagnose tab shows on start.
		TabHost.TabSpec ts = mth.newTabSpec(TAB_DIAGNOSE).setIndicator("出诊");
		ts.setContent(new Intent(DiagnoseMainActivity.this,
				DiagnoseActivity.class));
		mth.addTab(ts);

		TabHost.TabSpec ts2 = mth.newTabSpec(TAB_SUBSCRIBE).setIndicator("预约");
		ts2.setContent(new Intent(DiagnoseMainActivity.this,
				SubscribeActivity.class));
		mth.addTab(ts2);

		TabHost.TabSpec ts4 = mth.newTabSpec(TAB_TREAT).setIndicator("已看诊");
		ts4.setContent(new Intent(DiagnoseMainActivity.this,
				TreatActivity.class));
		mth.addTab(ts4);

		// No colours are set here, so the initial highlight comes from the layout alone.
		d_tab_tv1  = (TextView) findViewById(R.id.d_tab_tv1);
		d_tab_tv2  = (TextView) findViewById(R.id.d_tab_tv2);
		d_tab_tv3  = (TextView) findViewById(R.id.d_tab_tv3);
		
		d_tab_tv1.setOnTouchListener(this);
		d_tab_tv2.setOnTouchListener(this);
		d_tab_tv3.setOnTouchListener(this);
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.d_tab_tv1:
			// Only ACTION_UP switches tabs; the other actions fall through doing nothing.
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				mth.setCurrentTabByTag(TAB_DIAGNOSE);
				d_tab_tv1.setTextColor(Color.parseColor("#20c7be"));
				d_tab_tv2.setTextColor(Color.parseColor("#ffffff"));
				d_tab_tv3.setTextColor(Color.parseColor("#ffffff"));
				d_tab_tv1.setBackgroundColor(Color.parseColor("#ffffff"));
				d_tab_tv2.setBackgroundColor(Color.parseColor("#20c7be"));
				d_tab_tv3.setBackgroundColor(Color.parseColor("#20c7be"));
				break;
			case MotionEvent.ACTION_DOWN:
				break;
			}
			break;
		case R.id.d_tab_tv2:
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				mth.setCurrentTabByTag(TAB_SUBSCRIBE);
				d_tab_tv1.setTextColor(Color.parseColor("#ffffff"));
				d_tab_tv2.setTextColor(Color.parseColor("#20c7be"));
				d_tab_tv3.setTextColor(Color.parseColor("#ffffff"));
				d_tab_tv1.setBackgroundColor(Color.parseColor("#20c7be"));
				d_tab_tv2.setBackgroundColor(Color.parseColor("#ffffff"));
				d_tab_tv3.setBackgroundColor(Color.parseColor("#20c7be"));
				break;
			case MotionEvent.ACTION_DOWN:
				break;
			}
			break;
		case R.id.d_tab_tv3:
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				mth.setCurrentTabByTag(TAB_TREAT);
				d_tab_tv1.setTextColor(Color.parseColor("#ffffff"));
				d_tab_tv2.setTextColor(Color.parseColor("#ffffff"));
				d_tab_tv3.setTextColor(Color.parseColor("#20c7be"));
				d_tab_tv1.setBackgroundColor(Color.parseColor("#20c7be"));
				d_tab_tv2.setBackgroundColor(Color.parseColor("#20c7be"));
				d_tab_tv3.setBackgroundColor(Color.parseColor("#ffffff"));
				
				break;
			case MotionEvent.ACTION_DOWN:
				break;
			}
			break;
		default:
			break;
		}

		// Consuming every event keeps the gesture's later events, including the release, coming to
		// this listener.
		return true;
	}
}
