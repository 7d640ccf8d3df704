/*
 * Confirmation dialog in the UpdateDialog style. The cancel button just closes it, while the
 * submit button first reports "submit" to the supplied DialogListeren and then closes it. Both
 * buttons act when the touch is released rather than through click listeners.
 */
package com.obnovan.wzt.custom.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obnovan.wzt.R;
import com.obnovan.wzt.callback.DialogListeren;

/**
 * <p>
 * description: CheckUserDialog
 * </p>
 * 
 */
public class CheckUserDialog extends Dialog {
	private Activity activity;
	private DialogListeren listeren;
	private TextView cacel,submit;
	public CheckUserDialog(Activity activity,DialogListeren diListeren) {
		super(activity,R.style.UpdateDialog);
		this.activity=activity;
		this.listeren=diListeren;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.check_user_dialog);
		cacel=(TextView)findViewById(R.id.check_user_cacel);
		submit=(TextView)findViewById(R.id.check_user_submit);
		cacel.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_UP:
					CheckUserDialog.this.cancel();
					break;
				}
				// Returning true consumes every touch event, so this listener also receives the
				// ACTION_UP it acts on.
				return true;
			}
		});
		submit.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_UP:
					// The listener is told before cancel runs, so it sees the choice while the
					// dialog is still showing.
					listeren.dialogResult("submit");
					CheckUserDialog.this.cancel();
					break;
				}
				return true;
			}
		});
	}
}
