/*
 * Writes an uncaught exception to a text report, then passes it to the handler that was the
 * default when init ran. getInstance hands out one shared object. init must run before any crash
 * and before this object is made the default handler, which this code does not do itself. Without
 * init, mContext is null and the write throws inside saveReport's try, so no file is written.
 */
package com.obnovan.wzt.base;

import android.content.Context;
import android.os.Build;

import com.obnovan.wzt.tool.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 崩溃收集: writes a report (time, app version, device, stack trace) of an uncaught exception to
 * crash/crash-<time>.log in the app's own files, then hands the exception on to the handler that
 * was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance;
	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveReport(ex);
		// The check against this stops an endless loop when init ran after this object had already
		// become the default.
		if (mDefaultHandler != null && mDefaultHandler != this) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveReport(Throwable ex) {
		// The time has second resolution, so two crashes within one second write the same file
		// name and the later report replaces the earlier one.
		String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date());
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		StringBuilder report = new StringBuilder();
		report.append("time=").append(time).append('\n');
		// A failing version lookup only changes that line, and the rest of the report is still
		// written.
		try {
			report.append("version=").append(Util.getVersionName(mContext)).append('\n');
		} catch (Exception e) {
			report.append("version=unknown\n");
		}
		report.append("device=").append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
				.append(" Android ").append(Build.VERSION.RELEASE).append('\n');
		report.append(trace);
		try {
			File dir = new File(mContext.getFilesDir(), "crash");
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, "crash-" + time + ".log"));
			out.write(report.toString().getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
