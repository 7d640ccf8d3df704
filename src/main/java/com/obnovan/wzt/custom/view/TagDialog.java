/*
 * Two-button dialog whose title, message and button labels are set through setters. These must be
 * called before the dialog is first shown, because onCreate copies the values into the views only
 * once. Each button reports its choice to TagDialogListeren with a null object, cancels the dialog
 * and may then finish the host activity.
 */
package com.obnovan.wzt.custom.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obnovan.wzt.R;
import com.obnovan.wzt.callback.TagDialogListeren;
import com.obnovan.wzt.main.tabhost.MainActivity;

/**
 * <p>
 * description: TagDialog
 * </p>
 * 
 */
public class TagDialog extends Dialog {
	private Activity activity;
	private TagDialogListeren listeren;
	private TextView cancel,sure;
	private TextView title,content;
	private  String titleStr;
	private  String contentStr;
	private  String sureStr;
	private  String cancelStr;
	/**
	 * Starts true; calling setFinishActivity(false) keeps the host activity open after either
	 * button is pressed.
	 */
	private  boolean finishActivity = true;
	public TagDialog(Activity activity,TagDialogListeren listeren) {
		super(activity,R.style.UpdateDialog);
		this.activity=activity;
		this.listeren=listeren;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.tag_dialog);
		title=(TextView)findViewById(R.id.tag_dialog_title);
		// A setter called after this point changes only the field, not the text on screen, and any
		// string never set shows as empty.
		title.setText(titleStr);
		content=(TextView)findViewById(R.id.tag_dialog_tv);
		content.setText(contentStr);
		cancel=(TextView)findViewById(R.id.tag_cancel);
		cancel.setText(cancelStr);
		sure=(TextView)findViewById(R.id.tag_sure);
		sure.setText(sureStr);
		cancel.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_UP:
					// The listener is told first, then the dialog closes, then the activity may
					// finish, so the listener still runs against a live activity.
					listeren.dialogResult(false,null); //cacle dialog
					TagDialog.this.cancel();
					// Both buttons finish the host activity unless it is MainActivity or finishActivity is off.
					if(finishActivity && !(activity instanceof MainActivity)){
						activity.finish();
					}
					break;
				}
				// Returning true consumes the gesture, so the ACTION_UP reaches this listener.
				return true;
			}
		});
		sure.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_UP:
					listeren.dialogResult(true,null); //sure
					TagDialog.this.cancel();
					if(finishActivity && !(activity instanceof MainActivity)){
						activity.finish();
					}
					break;
				}
				return true;
			}
		});
	}


	public String getTitleStr() {
		return titleStr;
	}
	public void setTitleStr(String titleStr) {
		this.titleStr = titleStr;
	}
	public String getContentStr() {
		return contentStr;
	}
	public void setContentStr(String contentStr) {
		this.contentStr = contentStr;
	}
	public String getSureStr() {
		return sureStr;
	}
	public void setSureStr(String sureStr) {
		this.sureStr = sureStr;
	}
	public String getCancelStr() {
		return cancelStr;
	}
	public void setCancelStr(String cancelStr) {
		this.cancelStr = cancelStr;
	}
	public void setFinishActivity(boolean finishActivity) {
		this.finishActivity = finishActivity;
	}
	
}
