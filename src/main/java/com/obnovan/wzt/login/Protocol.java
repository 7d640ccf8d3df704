/*
 * Shows a web page under a header titled as the user registration agreement, with a back arrow
 * that finishes the activity. onCreate binds the views, loads the page, then wires the back arrow;
 * initView has to run first because the other two steps use the views it finds.
 */
package com.obnovan.wzt.login;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnovan.wzt.R;

public class Protocol extends Activity {
	private ImageView navi_back;

	private TextView navi_title;

	private WebView webView;// 声明一个WebView类型控件

	static final String mimeType = "text/html";
	static final String encoding = "utf-8";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.protocol);// 加载布局

		initView();
		initData();
		initEvent();

	}

	private void initEvent() {
		navi_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 返回键
				finish();

			}
		});

	}

	private void initData() {
		String phoneURL = "http://docs.example/html/document/doctor_protocol.html";
		// Turns on the zoom controls before the page loads.
		webView.getSettings().setBuiltInZoomControls(true);// 显示放大缩小 controler
		webView.loadUrl(phoneURL);
	}

	private void initView() {
		navi_title = (TextView) findViewById(R.id.navi_title);
		navi_back = (ImageView) findViewById(R.id.navi_back);
		navi_back.setImageResource(R.drawable.back);
		navi_title.setText("用户注册协议");
		// The size is in scaled pixels, so the title follows the system font-size setting.
		navi_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);

		webView = (WebView) findViewById(R.id.webView1);

	}
}
