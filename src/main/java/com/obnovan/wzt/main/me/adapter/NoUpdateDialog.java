/*
 * A dialog telling the user the installed version is already the latest, which closes itself 1500
 * ms after onCreate.
 */
package com.obnovan.wzt.main.me.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import com.obnovan.wzt.R;
import com.obnovan.wzt.tool.Util;

import java.util.Timer;
import java.util.TimerTask;

public class NoUpdateDialog extends Dialog {

	private Activity context;
	private Timer timer;
	private TextView version_mes_tv;

	public NoUpdateDialog(Activity context) {
		super(context, R.style.UpdateDialog);
		this.context = context;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.no_updata);
		version_mes_tv = (TextView) findViewById(R.id.version_mes_tv);
		try {
			// If reading the version name throws, the error is printed and the text is left as the
			// layout set it.
			version_mes_tv.setText(Util.getVersionName(context) + "已是最新版");
		} catch (Exception e) {
			e.printStackTrace();
		}
		timer = new Timer();
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				closeDialog();
				// The timer task runs only once, so the timer is cancelled right after closing,
				// which stops its thread.
				timer.cancel();
			}
		};
		timer.schedule(task, 1500);
	}

	public void closeDialog() {
		cancel();
	}

}
