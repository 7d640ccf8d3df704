package com.obnovan.wzt.custom.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.obnovan.wzt.R;

/**
 * <p>
 * description: 请求进行中显示的加载框（逐帧动画 anim/loading）
 * </p>
 * cancel()/dismiss() stay Dialog's own: callers close it from worker threads too.
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context, R.style.LoadingDialog);
		setContentView(R.layout.loading_dialog);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ImageView anim = (ImageView) findViewById(R.id.loading_dialog_anim);
		((AnimationDrawable) anim.getDrawable()).start();
	}
}
