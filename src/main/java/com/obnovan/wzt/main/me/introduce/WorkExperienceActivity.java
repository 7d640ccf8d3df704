/*
 * Shows the work-experience screen with a back button and an add row. Tapping the add row opens
 * AddWorkExperienceActivity and passes it a new, empty EducationModel under the "model" extra.
 */
package com.obnovan.wzt.main.me.introduce;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.obnovan.wzt.R;
import com.obnovan.wzt.custom.view.HeadNavigation;
import com.obnovan.wzt.main.me.model.EducationModel;

/**
 * 工作经验
 */
public class WorkExperienceActivity extends Activity{

	private HeadNavigation head_navigation;
	private RelativeLayout experience_rl;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.experience);
		// initView must run before listeren, because listeren attaches listeners to the views it
		// finds.
		initView();
		listeren();
	}

	public void initView() {
		head_navigation = (HeadNavigation) findViewById(R.id.experience_head_navigation);
		head_navigation.setBackImageResource(R.drawable.back);
		head_navigation.setText("工作经历");
		head_navigation.setRightText("管理");

		experience_rl = (RelativeLayout) findViewById(R.id.add_experience_rl);
	}

	public void listeren() {
		// Reacts only on ACTION_UP and returns true for every event, so one tap triggers the
		// action once.
		head_navigation.getBack().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()){
				case MotionEvent.ACTION_UP:
					finish();
					break;

				default:
					break;
				}
				return true;
			}
		});

		experience_rl.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()){
				case MotionEvent.ACTION_UP:
					intent = new Intent();
					intent.setClass(WorkExperienceActivity.this, AddWorkExperienceActivity.class);
					// putExtra accepts this object, so EducationModel is Serializable or
					// Parcelable. A fresh instance gives the add screen empty fields to fill.
					intent.putExtra("model", new EducationModel());
					startActivity(intent);
					break;

				default:
					break;
				}
				return true;
			}
		});
	}
}
