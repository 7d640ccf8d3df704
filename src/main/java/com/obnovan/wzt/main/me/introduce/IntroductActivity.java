/*
 * Shows the résumé menu, with five rows that each open an editing screen when the finger lifts,
 * and a back button that closes the menu. The work and education rows open the same experience
 * screen, told apart by the "where" extra. The field and certificate rows both open FieldActivity
 * with "field" or "certificate", which that screen turns into request type 1 or 2. The basic info
 * row opens BasicInfoActivity with no extra.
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

/**
 * 我的简历
 */
public class IntroductActivity extends Activity
{
	private HeadNavigation head_navigation;
	private RelativeLayout info_rl;// 基本信息
	private RelativeLayout work_rl;// 工作经历
	private RelativeLayout education_rl;// 教育经历
	private RelativeLayout field_rl;// 擅长领域
	private RelativeLayout certificate_rl;// 资质证书

	/**
	 * Shared by all row handlers; each tap replaces it with a fresh Intent, so no extras carry
	 * over.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐去标题栏
		setContentView(R.layout.introduct);
		initView();
		listeren();
	}

	public void initView()
	{
		head_navigation = (HeadNavigation) findViewById(R.id.introduct_head_navigation);
		head_navigation.setBackImageResource(R.drawable.back);
		head_navigation.setText("我的简历");
		info_rl = (RelativeLayout) findViewById(R.id.introduce_info_rl);
		work_rl = (RelativeLayout) findViewById(R.id.introduce_work_rl);
		education_rl = (RelativeLayout) findViewById(R.id.introduce_education_rl);
		field_rl = (RelativeLayout) findViewById(R.id.introduce_field_rl);
		certificate_rl = (RelativeLayout) findViewById(R.id.introduce_certificate_rl);

	}

	public void listeren()
	{
		head_navigation.getBack().setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1)
			{
				// Only a lift acts. Returning true for the down as well is needed so this view
				// gets the up that follows.
				switch (arg1.getAction())
				{
					case MotionEvent.ACTION_UP:
						finish();
						break;
				}
				return true;
			}
		});
		info_rl.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
					case MotionEvent.ACTION_UP:
						intent = new Intent();
						intent.setClass(IntroductActivity.this, BasicInfoActivity.class);
						startActivity(intent);
						break;
				}
				return true;
			}
		});
		work_rl.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
					case MotionEvent.ACTION_UP:
						intent = new Intent();
						// "work" tells EducationExperienceActivity which of its two uses was
						// chosen; the education row sends "education" to the same screen.
						intent.putExtra("where", "work");
						intent.setClass(IntroductActivity.this, EducationExperienceActivity.class);
						startActivity(intent);
						break;
				}
				return true;
			}
		});
		education_rl.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
					case MotionEvent.ACTION_UP:
						intent = new Intent();
						intent.putExtra("where", "education");
						intent.setClass(IntroductActivity.this, EducationExperienceActivity.class);
						startActivity(intent);
						break;
				}
				return true;
			}
		});
		field_rl.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
					case MotionEvent.ACTION_UP:
						intent = new Intent();
						// FieldActivity reads "field" to send type 1 and to title the page; the
						// certificate row below sends "certificate" for type 2.
						intent.putExtra("where", "field");
						intent.setClass(IntroductActivity.this, FieldActivity.class);
						startActivity(intent);
						break;
				}
				return true;
			}
		});
		certificate_rl.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
					case MotionEvent.ACTION_UP:
						intent = new Intent();
						intent.putExtra("where", "certificate");
						intent.setClass(IntroductActivity.this, FieldActivity.class);
						startActivity(intent);
						break;
				}
				return true;
			}
		});
	}

}
