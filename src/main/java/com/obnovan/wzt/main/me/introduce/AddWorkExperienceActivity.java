/*
 * Shows a screen titled for adding work experience, with a save label that has no handler; only
 * the back button responds. onCreate reads the "where" and "model" extras and logs them, so a
 * model must be passed because getTime is called on it.
 */
package com.obnovan.wzt.main.me.introduce;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;

import com.obnovan.wzt.R;
import com.obnovan.wzt.custom.view.HeadNavigation;
import com.obnovan.wzt.main.me.model.EducationModel;

import java.util.ArrayList;

public class AddWorkExperienceActivity extends Activity {
	private Intent intent;
	private HeadNavigation head_navigation;
	private String where;
	private ArrayList<EducationModel> list = new ArrayList<EducationModel>();
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // no title bar
		setContentView(R.layout.add_work_experience);
		intent = this.getIntent();
		where = intent.getStringExtra("where");
		// The model is only logged here; no field shows its values.
		EducationModel model = (EducationModel) intent.getSerializableExtra("model");
		System.out.println(model.getTime()+"  "+where);
		initView();
		listeren();
	}
	 
	private void initView() {
		head_navigation = (HeadNavigation) findViewById(R.id.add_work_exper_head_navigation);
		head_navigation.setBackImageResource(R.drawable.back);
		head_navigation.setText("添加工作经历");
		head_navigation.setRightText("保存");
	}
	private void listeren() {
		// Closes the screen when a touch is released and consumes every touch event on the back
		// view.
		head_navigation.getBack().setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					finish();
					break;

				default:
					break;
				}
				return true;
			}
		});
	}
}
