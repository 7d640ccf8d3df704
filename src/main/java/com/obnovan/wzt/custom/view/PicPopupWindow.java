/*
 * Popup offering take-picture, select-picture and cancel. The constructor inflates
 * pic_popupwindow, sizes the window to full width and content height, makes it focusable with a
 * translucent background and an animation style, and then wires the listeners. Each picture option
 * dismisses the popup and then calls the matching PicPopListeren method. Cancel, and any release
 * above the pop_layout panel, only dismiss it.
 */
package com.obnovan.wzt.custom.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnovan.wzt.R;
import com.obnovan.wzt.callback.PicPopListeren;

public class PicPopupWindow extends PopupWindow {
    private Intent intent;
	private TextView popup_take_picture,popup_select_picture;
	private RelativeLayout popup_cancel;
    private View mMenuView;
    private Activity activity;
    private PicPopListeren listeren;
    private Uri photoUri;  
    public PicPopupWindow(Activity context,View.OnClickListener itemsOnClick,PicPopListeren listeren) {
        super(context);
        this.activity=context;
        this.listeren=listeren;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.pic_popupwindow, null);
        popup_take_picture = (TextView) mMenuView.findViewById(R.id.popup_take_picture);
        popup_select_picture = (TextView) mMenuView.findViewById(R.id.popup_select_picture);
        popup_cancel=(RelativeLayout)mMenuView.findViewById(R.id.popup_cancel);
        //设置SelectPicPopupWindow的View
        this.setContentView(mMenuView);
        //设置SelectPicPopupWindow弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        //设置SelectPicPopupWindow弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置SelectPicPopupWindow弹出窗体可点击
        this.setFocusable(true);
        //设置SelectPicPopupWindow弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        //实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        //设置SelectPicPopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);
        //mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        listeren();
    }
    /**listeren
    *
    * <p>sets the click and touch listeners</p>
    */
    private void listeren(){
    	 //设置按钮监听
        popup_take_picture.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Dismissing comes before the callback, so the popup is already gone when the
				// caller's handler runs.
				PicPopupWindow.this.dismiss();
				listeren.takePic();
			}
        });
        popup_select_picture.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				PicPopupWindow.this.dismiss();
				listeren.selectPic();
			}
        });
        popup_cancel.setOnClickListener(new View.OnClickListener() {            
            public void onClick(View v) {
                //销毁弹出框
                dismiss();
            }
        });
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {               
                // Top of pop_layout measured inside mMenuView, the same frame as event.getY()
                // because this listener sits on mMenuView. For example, with the panel top at 300,
                // a release at y=120 dismisses the popup and one at y=350 does not.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y=(int) event.getY();
                if(event.getAction() == MotionEvent.ACTION_UP){
                    if(y<height){
                        dismiss();
                    }
                }                 
                // Returning true keeps this view receiving the rest of the gesture, so the
                // ACTION_UP reaches the check above.
                return true;
            }
        });
    }
}
