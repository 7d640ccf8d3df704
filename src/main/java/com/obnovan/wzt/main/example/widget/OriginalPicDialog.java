/*
 * Dialog showing one picture, taken by its path from the shared ImageCache, which closes when the
 * picture is tapped.
 */
package com.obnovan.wzt.main.example.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.obnovan.wzt.R;
import com.obnovan.wzt.tool.cache.ImageCache;

public class OriginalPicDialog extends Dialog {
	
	private ImageView  ivMsgPic ;
	private String picPath;
	
	public OriginalPicDialog(Context context, String picPath) {
		super(context);
		this.picPath = picPath;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_pic_dialog);
		initView( );
		initEvent();
	}

	private void initEvent() {
		ivMsgPic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OriginalPicDialog.this.dismiss();
			}
		});
		
	}

	private void initView( ) {
		ivMsgPic = (ImageView) findViewById(R.id.ivMsgPic);
		// The bitmap is read from the cache once, at creation; nothing here loads it when the
		// cache lacks it.
		ivMsgPic.setImageBitmap(ImageCache.getInstance().get(picPath));
	}

}
