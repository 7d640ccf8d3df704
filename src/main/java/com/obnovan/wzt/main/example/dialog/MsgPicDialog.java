/*
 * A dialog that shows one image from path through AsyncImageLoader and closes when the image is
 * tapped. A non-null return from the loader is shown at once; otherwise the layout's own image
 * stays until the callback sets the loaded one.
 */
package com.obnovan.wzt.main.example.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.obnovan.wzt.R;
import com.obnovan.wzt.tool.AsyncImageLoader;

/**
 * 聊天图片大图, 点击图片关闭
 */
public class MsgPicDialog extends Dialog {

	private ImageView ivMsgPic;
	private String path;

	/**
	 * The path is only stored here; loading starts in onCreate, when the dialog is first shown.
	 */
	public MsgPicDialog(Context context, String path) {
		super(context);
		this.path = path;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_pic_dialog);
		ivMsgPic = (ImageView) findViewById(R.id.ivMsgPic);
		ivMsgPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MsgPicDialog.this.dismiss();
			}
		});
		// ivMsgPic must be assigned before this call, because the callback uses it.
		Drawable drawable = AsyncImageLoader.getInstance().loadDrawable(path, new AsyncImageLoader.ImageCallback() {

			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				ivMsgPic.setImageDrawable(imageDrawable);
			}
		});
		if (drawable != null) {
			ivMsgPic.setImageDrawable(drawable);
		}
	}
}
