/*
 * Custom header bar that inflates the head_navigation layout into itself. It exposes the back
 * icon, title, right icon and right text, either through setters or by returning the views so
 * callers can add listeners or styling.
 */
package com.obnovan.wzt.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnovan.wzt.R;

/**
 * 
* <p>
* description: 头部自定义控件
* </p>
*
 */
public class HeadNavigation extends RelativeLayout{
	
	private ImageView navi_back,navi_right;

	private TextView navi_title,navi_right_tv;
	
	/**
	 * This constructor inflates nothing, so the view fields stay null and the setters and getters
	 * work only on instances built with attributes.
	 */
	public HeadNavigation(Context context) {
		super(context);
	}

	public HeadNavigation(Context context,AttributeSet attrs) {
		super(context,attrs);
		LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the inflated children under this RelativeLayout, so
		// the findViewById calls below search them directly.
		inflater.inflate(R.layout.head_navigation, this);
		navi_back=(ImageView)findViewById(R.id.navi_back);
		navi_title=(TextView)findViewById(R.id.navi_title);
		navi_right=(ImageView)findViewById(R.id.navi_right_iv);
		navi_right_tv=(TextView)findViewById(R.id.navi_right_tv);
	}

	/**
	 * 设置左侧返回键背景
	 * @param ressID 背景图片
	 */
	public void setBackImageResource(int ressID){
		navi_back.setImageResource(ressID);
	}
	
	/**
	 * 设置右侧图片的的背景
	 * @param ressID
	 */
	public void setRightImageResource(int ressID){
		navi_right.setImageResource(ressID);
	}
	
	public void setText(String text){
		navi_title.setText(text);
	}
	
	public TextView getText(){
		return navi_title;
	}
	public ImageView getBack(){
		return navi_back;
	}
	public ImageView getRightIv(){
		return navi_right;
	}
	
	public void setRightText(String text){
		navi_right_tv.setText(text);
	}
	
	public TextView getRightText(){
		return navi_right_tv;
	}

}
