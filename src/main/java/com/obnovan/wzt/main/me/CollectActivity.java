/*
 * Shows a screen without a window title, built from the collect layout, whose header back control
 * closes it; initView must run before listeren, which uses the header it finds.
 */
package com.obnovan.wzt.main.me;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.obnovan.wzt.R;
import com.obnovan.wzt.custom.view.HeadNavigation;

public class CollectActivity extends Activity{
	private HeadNavigation head_navigation;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.collect);
		initView();
		listeren();
	}

	private void initView() {
		head_navigation=(HeadNavigation)findViewById(R.id.collect_head_navigation);
		head_navigation.setBackImageResource(R.drawable.back);
		head_navigation.setText("我的收藏");
	}
	
	private void listeren(){
		head_navigation.getBack().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_UP:
					finish();
					break;
				}
				// Returning true claims the whole touch sequence, so the later ACTION_UP that
				// finishes the activity is delivered here; every other action is consumed with no
				// effect.
				return true;
			}
		});
	}
}
