/*
 * A popup window that shows one of two selection lists, chosen by the type argument. Type 1 shows
 * three rows (all, send, receive), and type 2 shows six rating rows (one to five plus all). The
 * constructor inflates the caller's layout, finds the rows for that type and highlights the row
 * matching the earlier selection, then attaches the listeners. A row click moves the highlight to
 * that row, passes a code and a label to the TagPopListeren callback, and closes the window
 * through the handler after a short delay. Releasing a touch above the list's header view also
 * closes it.
 */
package com.obnovan.wzt.main.me.widget;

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

public class ReportPopWindow extends PopupWindow {

	/**
	 * Root view inflated from rLayout. All row lookups and the outside-touch check read from it.
	 */
	private View mMenuView;
	/**
	 * Label of the last clicked row, read from string resources and handed to the callback with
	 * the row's code.
	 */
	private String tagContent;
	/**
	 * Rows used only when type is 1. They stay null when type is 2.
	 */
	private RelativeLayout report_send_ly,report_receive_ly,report_all_ly;
	/**
	 * Rows used only when type is 2. They stay null when type is 1, so showOne through showAll
	 * must run only for type 2.
	 */
	private RelativeLayout report_rating_one_ly,report_rating_two_ly,report_rating_three_ly,report_rating_four_ly,
	                       report_rating_five_ly,report_rating_all_ly;
	
	private Activity activity;
	private Handler mHandler;
	/**
	 * Earlier selection as a numeric string. initView parses it to choose which row starts
	 * highlighted.
	 */
	private String selectResult;
	private TagPopListeren listeren;
	/**
	 * 1 selects the send/receive list and 2 the rating list. Any other value leaves every row
	 * field null and attaches no row click listeners.
	 */
	private int type;
	
	/**
	 * rLayout must contain the row ids for the given type and a report_type or report_rating view.
	 * findViewById returns null for an id the layout lacks, and the later calls on that row then
	 * throw.
	 */
	public ReportPopWindow(final Activity context, Handler mHandler,OnClickListener itemsOnClick,String selectResult,int rLayout,int type,TagPopListeren listeren) {
		super(context);
		this.activity = context;
		this.mHandler = mHandler;
		this.selectResult = selectResult;
		this.listeren = listeren;
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// type must be set before initView and listeren run, because both switch on it.
		this.type = type;
		mMenuView = inflater.inflate(rLayout, null);
		
		// initView runs before listeren because the click listeners are attached to the row fields
		// that initView fills.
		initView();
		
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.WRAP_CONTENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// Focusable, so the window takes key and touch input while it is shown.
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimPopwin);
		// Alpha is zero, so the background is fully transparent and only the inflated layout's own
		// drawing shows.
		ColorDrawable dw = new ColorDrawable(0x00ffffff);
		this.setBackgroundDrawable(dw);

		listeren();
	}

	private void initView() {
		switch (type) {
		case 1:
			report_all_ly = (RelativeLayout)mMenuView.findViewById(R.id.report_all_ly);
			report_receive_ly = (RelativeLayout)mMenuView.findViewById(R.id.report_receive_ly);
			report_send_ly = (RelativeLayout)mMenuView.findViewById(R.id.report_send_ly);
			// A non-blank string that is not a number makes Integer.valueOf throw
			// NumberFormatException.
			if(Util.isNotBlank(selectResult)){
				// For example, "2" highlights the receive row and clears the other two. Values
				// outside 0 to 2 leave the backgrounds as the layout defined them.
				switch (Integer.valueOf(selectResult)) {
				case 0://全部
					report_send_ly.setBackgroundDrawable(null);
					report_receive_ly.setBackgroundDrawable(null);
					report_all_ly.setBackgroundResource(R.drawable.pull_content_bg);
					break;
				case 1://发送
					report_send_ly.setBackgroundResource(R.drawable.pull_content_bg);
					report_receive_ly.setBackgroundDrawable(null);
		            report_all_ly.setBackgroundDrawable(null);
					break;
				case 2://接受
					report_receive_ly.setBackgroundResource(R.drawable.pull_content_bg);
		            report_send_ly.setBackgroundDrawable(null);
		            report_all_ly.setBackgroundDrawable(null);
					break;
				default:
					break;
				}
			}else{
				// A blank selection clears all three rows, so no row is highlighted. For type 2, a
				// blank selection highlights the all row instead.
				report_all_ly.setBackgroundDrawable(null);
				report_receive_ly.setBackgroundDrawable(null);
	            report_send_ly.setBackgroundDrawable(null);
			}
			break;
		case 2:
			report_rating_one_ly = (RelativeLayout)mMenuView.findViewById(R.id.report_rating_one_ly);
			report_rating_two_ly = (RelativeLayout)mMenuView.findViewById(R.id.report_rating_two_ly);
			report_rating_three_ly = (RelativeLayout)mMenuView.findViewById(R.id.report_rating_three_ly);
			report_rating_four_ly = (RelativeLayout)mMenuView.findViewById(R.id.report_rating_four_ly);
			report_rating_five_ly = (RelativeLayout)mMenuView.findViewById(R.id.report_rating_five_ly);
			report_rating_all_ly = (RelativeLayout)mMenuView.findViewById(R.id.report_rating_all_ly);
			if(Util.isNotBlank(selectResult)){
				// For example, "3" calls showThree. "0" or any value above 5 falls to default and
				// changes no row.
				switch (Integer.valueOf(selectResult)) {
				case 1:
					showOne();
					break;
				case 2:
					showTwo();
					break;
				case 3:
					showThree();
					break;
				case 4:
					showFour();
					break;
				case 5:
					showFive();
					break;
				default:
					break;
				}
			}else{
				showAll();
			}
			break;
		default:
			break;
		}
		
		
	}

	/**
	 * Each show method sets the highlight drawable on one rating row and clears the other five, so
	 * only one rating row is marked at a time.
	 */
	private void showOne(){
		report_rating_one_ly.setBackgroundResource(R.drawable.pull_content_bg);
		report_rating_two_ly.setBackgroundDrawable(null);
		report_rating_three_ly.setBackgroundDrawable(null);
		report_rating_four_ly.setBackgroundDrawable(null);
		report_rating_five_ly.setBackgroundDrawable(null);
		report_rating_all_ly.setBackgroundDrawable(null);
	}
	
	private void showTwo(){
		report_rating_one_ly.setBackgroundDrawable(null);
		report_rating_two_ly.setBackgroundResource(R.drawable.pull_content_bg);
		report_rating_three_ly.setBackgroundDrawable(null);
		report_rating_four_ly.setBackgroundDrawable(null);
		report_rating_five_ly.setBackgroundDrawable(null);
		report_rating_all_ly.setBackgroundDrawable(null);
	}
	
	private void showThree(){
		report_rating_one_ly.setBackgroundDrawable(null);
		report_rating_two_ly.setBackgroundDrawable(null);
		report_rating_three_ly.setBackgroundResource(R.drawable.pull_content_bg);
		report_rating_four_ly.setBackgroundDrawable(null);
		report_rating_five_ly.setBackgroundDrawable(null);
		report_rating_all_ly.setBackgroundDrawable(null);
	}
	
	private void showFour(){
		report_rating_one_ly.setBackgroundDrawable(null);
		report_rating_two_ly.setBackgroundDrawable(null);
		report_rating_three_ly.setBackgroundDrawable(null);
		report_rating_four_ly.setBackgroundResource(R.drawable.pull_content_bg);
		report_rating_five_ly.setBackgroundDrawable(null);
		report_rating_all_ly.setBackgroundDrawable(null);
	}
	
	private void showFive(){
		report_rating_one_ly.setBackgroundDrawable(null);
		report_rating_two_ly.setBackgroundDrawable(null);
		report_rating_three_ly.setBackgroundDrawable(null);
		report_rating_four_ly.setBackgroundDrawable(null);
		report_rating_five_ly.setBackgroundResource(R.drawable.pull_content_bg);
		report_rating_all_ly.setBackgroundDrawable(null);
	}
	
	private void showAll(){
		report_rating_one_ly.setBackgroundDrawable(null);
		report_rating_two_ly.setBackgroundDrawable(null);
		report_rating_three_ly.setBackgroundDrawable(null);
		report_rating_four_ly.setBackgroundDrawable(null);
		report_rating_five_ly.setBackgroundDrawable(null);
		report_rating_all_ly.setBackgroundResource(R.drawable.pull_content_bg);
	}
	
	/**
	 * Attaches click listeners for the rows of the current type, then the touch listener on the
	 * root view.
	 */
	private void listeren() {
		switch (type) {
		case 1://举报类型
			// Each row click sets the highlight the same way initView would, reports a code and a
			// label, and then schedules the dismissal.
			report_all_ly.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					tagContent = activity.getString(R.string.find_all);
					report_all_ly.setBackgroundResource(R.drawable.pull_content_bg);
					report_send_ly.setBackgroundDrawable(null);
					report_receive_ly.setBackgroundDrawable(null);
					// The all row passes an empty code together with the find_all label.
					listeren.getTag("",tagContent);
					hidePop();
				}
			});
			
			report_receive_ly.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					tagContent = activity.getString(R.string.receive_report);
					report_all_ly.setBackgroundDrawable(null);
					report_send_ly.setBackgroundDrawable(null);
					report_receive_ly.setBackgroundResource(R.drawable.pull_content_bg);
					// The receive and send rows pass their Constant codes, so the callback can
					// tell the rows apart by code as well as by label.
					listeren.getTag(Constant.REPORT_RECEIVE,tagContent);
					hidePop();
				}
			});
			
			report_send_ly.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					tagContent = activity.getString(R.string.send_report);
					report_all_ly.setBackgroundDrawable(null);
					report_send_ly.setBackgroundResource(R.drawable.pull_content_bg);
					report_receive_ly.setBackgroundDrawable(null);
					listeren.getTag(Constant.REPORT_SEND,tagContent);
					hidePop();
				}
			});
			break;
		case 2://评级类型
			// Each rating row follows the same order: fetch the label, move the highlight, call
			// the callback, then hide the window.
			report_rating_one_ly.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					tagContent = activity.getString(R.string.rating_one);
					showOne();
					listeren.getTag(Constant.REPORT_ONE,tagContent);
					hidePop();
				}
			});
			
			report_rating_two_ly.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					tagContent = activity.getString(R.string.rating_two);
					showTwo();
					listeren.getTag(Constant.REPORT_TWO,tagContent);
					hidePop();
				}
			});
			
			report_rating_three_ly.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					tagContent = activity.getString(R.string.rating_three);
					showThree();
					listeren.getTag(Constant.REPORT_THREE,tagContent);
					hidePop();
				}
			});
			
			report_rating_four_ly.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					tagContent = activity.getString(R.string.rating_four);
					showFour();
					listeren.getTag(Constant.REPORT_FOUR,tagContent);
					hidePop();
				}
			});
			
			report_rating_five_ly.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					tagContent = activity.getString(R.string.rating_five);
					showFive();
					listeren.getTag(Constant.REPORT_FIVE,tagContent);
					hidePop();
				}
			});
			
			report_rating_all_ly.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					tagContent = activity.getString(R.string.find_all);
					showAll();
					// Passes the same empty code as the all row of type 1.
					listeren.getTag("",tagContent);
					hidePop();
				}
			});
			break;
		default:
			break;
		}
		
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new OnTouchListener() {

			// The threshold is recomputed on every touch event from the current top of the header
			// view.
			public boolean onTouch(View v, MotionEvent event) {

				int height = 0;
				switch (type) {
				case 1:
					// getTop is measured from the view's parent, while event.getY is measured from
					// mMenuView. The two only match when report_type is a direct child of
					// mMenuView.
					height = mMenuView.findViewById(R.id.report_type).getTop();
					break;
				case 2:
					height = mMenuView.findViewById(R.id.report_rating).getTop();
					break;
				default:
					break;
				}

				// The touch position is truncated to whole pixels before the comparison.
				int y = (int) event.getY();
				// Only the release is checked. A gesture that ends above the header closes the
				// window wherever it began.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returns true, so the root view consumes every touch event that reaches it.
				return true;
			}
		});
	}
	
	/**
	 * Posts dismiss to mHandler 100 ms later, so the highlight set just before stays visible for
	 * that time. mHandler must be non-null.
	 */
	private void hidePop() { // 隐藏选项菜单
		mHandler.postDelayed(new Runnable() {
			public void run() {
				dismiss();
			}
		}, 100);
	}
	
}
