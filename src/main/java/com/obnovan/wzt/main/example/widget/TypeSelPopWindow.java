/*
 * Drop-down popup for choosing a tender type from four option rows. The constructor inflates the
 * layout, highlights the row matching the type passed in and wires the listeners, so the popup is
 * ready to show once built. Tapping a row moves the highlight to it and hands a Constant type code
 * and its label string to the TagPopListeren. The popup then closes 300 ms later through the
 * caller's Handler, which must not be null. A touch released above the option block closes it at
 * once.
 */
package com.obnovan.wzt.main.example.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.obnovan.wzt.R;
import com.obnovan.wzt.callback.TagPopListeren;
import com.obnovan.wzt.tool.Constant;
import com.obnovan.wzt.tool.Util;

/**
 * 类型选择弹窗
 **/
public class TypeSelPopWindow extends PopupWindow {
	private Activity activity;
	private View mMenuView;
	private RelativeLayout allRy;
	private RelativeLayout couchRy;
	private RelativeLayout doctorRy;
	private RelativeLayout tender_type_num_ly;
	private String tagContent;
	/**
	 * Type code of the current choice; blank means all types, and any other value must be a
	 * decimal integer.
	 */
	private String selectResult;
	private Handler mHandler;
	private TagPopListeren listeren;

	public TypeSelPopWindow(Activity context, Handler mHandler, OnClickListener itemsOnClick, String selectResult, TagPopListeren listeren) {
		super(context);
		this.activity = context;
		this.mHandler = mHandler;
		this.selectResult = selectResult;
		this.listeren = listeren;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.tender_type_popwindow, null);
		initView();
		this.setContentView(mMenuView);
		// Wrap-content size, focusable so it takes input while shown; the background colour has
		// alpha 0, so it is fully transparent.
		this.setWidth(LayoutParams.WRAP_CONTENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimPopwin);
		this.setBackgroundDrawable(new ColorDrawable(0x00ffffff));
		listeren();
	}

	private void initView() {
		allRy = (RelativeLayout) mMenuView.findViewById(R.id.tender_type_all_ly); 
		doctorRy = (RelativeLayout) mMenuView.findViewById(R.id.tender_type_doctor_ly);
		couchRy = (RelativeLayout) mMenuView.findViewById(R.id.tender_type_couch_ly);
		tender_type_num_ly = (RelativeLayout) mMenuView.findViewById(R.id.tender_type_num_ly);
		// Integer.valueOf throws on non-numeric text. A value of 1 highlights doctorRy, 2 couchRy
		// and 4 tender_type_num_ly; any other number keeps the layout's own backgrounds, and blank
		// highlights allRy.
		if (Util.isNotBlank(selectResult)) {
			switch (Integer.valueOf(selectResult)) {
			case 1:
				doctorRy.setBackgroundResource(R.drawable.pull_content_bg);
				couchRy.setBackgroundDrawable(null);
				allRy.setBackgroundDrawable(null);
				tender_type_num_ly.setBackgroundDrawable(null);
				break;
			case 2:
				allRy.setBackgroundDrawable(null);
				doctorRy.setBackgroundDrawable(null);
				couchRy.setBackgroundResource(R.drawable.pull_content_bg);
				tender_type_num_ly.setBackgroundDrawable(null);
				break;
			case 4:
				allRy.setBackgroundDrawable(null);
				doctorRy.setBackgroundDrawable(null);
				couchRy.setBackgroundDrawable(null);
				tender_type_num_ly.setBackgroundResource(R.drawable.pull_content_bg);
				break;
			default:
				break;
			}
		} else {
			doctorRy.setBackgroundDrawable(null);
			couchRy.setBackgroundDrawable(null);
			allRy.setBackgroundResource(R.drawable.pull_content_bg);
			tender_type_num_ly.setBackgroundDrawable(null);
		}
	}

	private void listeren() {
		allRy.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each row clears the other three backgrounds and highlights itself before
				// reporting, so the new highlight shows during the 300 ms before dismissal.
				tagContent = activity.getString(R.string.find_all);
				doctorRy.setBackgroundDrawable(null);
				couchRy.setBackgroundDrawable(null);
				tender_type_num_ly.setBackgroundDrawable(null);
				allRy.setBackgroundResource(R.drawable.pull_content_bg);
				listeren.getTag(Constant.ALL, tagContent);
				hidePop();
			}
		});
		couchRy.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tagContent = activity.getString(R.string.find_couch);
				allRy.setBackgroundDrawable(null);
				doctorRy.setBackgroundDrawable(null);
				tender_type_num_ly.setBackgroundDrawable(null);
				couchRy.setBackgroundResource(R.drawable.pull_content_bg);
				listeren.getTag(Constant.COUCH, tagContent);
				hidePop();
			}
		});
		doctorRy.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tagContent = activity.getString(R.string.find_doctor);
				doctorRy.setBackgroundResource(R.drawable.pull_content_bg);
				couchRy.setBackgroundDrawable(null);
				allRy.setBackgroundDrawable(null);
				tender_type_num_ly.setBackgroundDrawable(null);
				listeren.getTag(Constant.DOCTOR, tagContent);
				hidePop();
			}
		});
		tender_type_num_ly.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tagContent = activity.getString(R.string.find_other);
				doctorRy.setBackgroundDrawable(null);
				couchRy.setBackgroundDrawable(null);
				allRy.setBackgroundDrawable(null);
				tender_type_num_ly.setBackgroundResource(R.drawable.pull_content_bg);
				listeren.getTag(Constant.OTHER, tagContent);
				hidePop();
			}
		});
		// 点击弹窗内容上方区域时关闭
		
		mMenuView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touch y is in mMenuView coordinates, the same as the option block's top; e.g.
				// with top at 40 px, a release at y 20 dismisses and one at y 60 does not.
				int top = mMenuView.findViewById(R.id.tender_type).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < top) {
						dismiss();
					}
				}
				// Returning true consumes every touch that reaches the root view itself.
				return true;
			}
		});

	}
	private void hidePop() {
		// The listener has already run by the time this delayed dismissal fires.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				TypeSelPopWindow.this.dismiss();
			}
		}, 300);
	}
}
