/*
 * Shows the certificate screen with a header titled for adding a qualification certificate, a back
 * arrow and the right text "保存". A touch listener on the back arrow finishes the activity when the
 * finger lifts.
 */
package com.obnovan.wzt.main.me.introduce;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;

import com.obnovan.wzt.R;
import com.obnovan.wzt.custom.view.HeadNavigation;

public class CertificateActivity extends Activity {

	
	private HeadNavigation head_navigation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.certificatie);
		// initView must run before listeren, because listeren reads the head_navigation field that
		// initView assigns.
		initView();
		listeren();
	}
	
	public void initView(){
		head_navigation = (HeadNavigation) findViewById(R.id.certificatie_head_navigation);
		head_navigation.setBackImageResource(R.drawable.back);
		head_navigation.setText("添加资质证书");
		head_navigation.setRightText("保存");
	}
	
	
	public void listeren(){
		head_navigation.getBack().setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_UP:
					finish();
					break;
				}
				// Returning true consumes the gesture from ACTION_DOWN, so the later ACTION_UP
				// reaches this listener.
				return true;
			}
		});
	}
}
