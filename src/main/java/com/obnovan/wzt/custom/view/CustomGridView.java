/*
 * A GridView that measures at the height of all its rows, for use inside a scrolling parent.
 */
package com.obnovan.wzt.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * <p>
 * description: 放在 ScrollView 里的 GridView，按全部内容的高度测量，每一格都显示出来
 * </p>
 */
public class CustomGridView extends GridView {

	public CustomGridView(Context context) {
		super(context);
	}

	public CustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 stays inside the bits a MeasureSpec keeps for the size, so the
		// mode bits are untouched.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
