/*
 * Shows a gallery of images whose sources arrive as one comma-separated string in the pic extra,
 * opening at the index given by current and closing on any tap.
 */
package com.obnovan.wzt.main.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Gallery;

import com.obnovan.wzt.R;
import com.obnovan.wzt.main.adapter.ImageAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 大图
 * 
 */
public class MyPic_Activity extends Activity {
	private String pic; // 传递过来的图片
	private Gallery myGallery;
	private List<String> list = new ArrayList<String>();
	private int current;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mypic);
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		if (getIntent() != null) {
			Intent i = getIntent();
			pic = i.getStringExtra("pic");
			current = i.getExtras().getInt("current");
			Log.i("lm", "==pic==" + pic);
		}

		// Each comma-separated piece becomes one gallery entry, e.g. "a.jpg,b.jpg" yields two
		// entries at positions 0 and 1.
		String[] pics = pic.split(",");
		Log.i("lm", "==传递取得数组==" + pics + ",===" + current);

		for (int i = 0; i < pics.length; i++) {
			list.add(pics[i]);
		}
		Log.i("lm", "=====" + list);
		myGallery = (Gallery) findViewById(R.id.myGallery);

	}


	private void initData() {
		// The start index goes to both the adapter and setSelection, so current should lie within
		// the list, e.g. 0 or 1 for two entries.
		myGallery.setAdapter(new ImageAdapter(this, list, current));
		myGallery.setSelection(current);

	}

	private void initEvent() {
		myGallery.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MyPic_Activity.this.finish();

			}
		});

	}

}
