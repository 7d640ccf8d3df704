/*
 * Shows the signed-in user's profile screen and its menu. On creation it posts the stored uid and
 * token to the perInfo endpoint, puts the reply's names into two text views, then downloads the
 * avatar and shows it rounded. Row taps open other screens, start an update check, or clear the
 * stored uid and end the process. Network callbacks and background tasks store their output in
 * fields (result, progress, head_Bitmap, link, mSavePath) and post a message code to myHandler,
 * which does the view work. The update path goes from the updateApp reply to a version comparison,
 * UpdateDialog, a download with progress, and installation only of an APK whose package name and
 * signatures match this app.
 */
package com.obnovan.wzt.main.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnovan.wzt.R;
import com.obnovan.wzt.callback.DialogListeren;
import com.obnovan.wzt.custom.view.HeadNavigation;
import com.obnovan.wzt.http.BasicAsyncTask;
import com.obnovan.wzt.http.BasicTaskListeren;
import com.obnovan.wzt.main.me.adapter.NoUpdateDialog;
import com.obnovan.wzt.main.me.adapter.UpdateDialog;
import com.obnovan.wzt.main.me.info.UserInfoActivity;
import com.obnovan.wzt.main.me.introduce.IntroductActivity;
import com.obnovan.wzt.tool.Constant;
import com.obnovan.wzt.tool.ImageHelper;
import com.obnovan.wzt.tool.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description : "我"功能
 */
public class MeActivity extends Activity implements View.OnTouchListener {
	private Activity activity = this;
	private Context context = this;
	private HeadNavigation head_navigation;
	private RelativeLayout head_rl;
	private RelativeLayout introduce_rl;
	private RelativeLayout me_tender_rl;
	private RelativeLayout me_assess_rl;
	private RelativeLayout me_reply_rl;
	private RelativeLayout community_rl;
	private RelativeLayout soft_update;
	private TextView quit;
	private Intent intent;
	private ImageView head_iv;
	/**
	 * Written by DownImageAsyncTask on its background thread and read by the DOWNLOAD_IMAGE case
	 * of myHandler once that message arrives.
	 */
	private Bitmap head_Bitmap;
	private TextView me_name;
	private TextView hospital_address;
	private UpdateDialog dialog;
	/**
	 * Message codes for myHandler, together with DOWNLOAD, DOWNLOAD_STOP, DOWNLOAD_FINISH below
	 * and the literal 4 for the profile reply; they are case labels of one switch, so every value
	 * must stay distinct.
	 */
	private final int UPDATA_APP = 1;
	private final int DOWNLOAD_APP = 2;
	private final int DOWNLOAD_IMAGE=9;
	private BasicAsyncTask asyTask;
	private String type;
	/**
	 * Both server replies land here; updateVersion and the case 4 branch each parse whatever this
	 * holds when their message is handled.
	 */
	private String result; // 服务器返回结果
	/**
	 * Set by the download dialog's cancel button and polled by DownLoadApp after each written
	 * chunk.
	 */
	private boolean cancelUpdate = false;
	private static final int DOWNLOAD = 11; // 正在下载
	private static final int DOWNLOAD_STOP = 3; // 停止下载
	private static final int DOWNLOAD_FINISH = 12; // 下载完成
	private Dialog mDownloadDialog; // 下载对话框
	private ProgressBar mProgress; // 进度条
	/**
	 * Percentage 0 to 100 written by the download thread and pushed into mProgress on each
	 * DOWNLOAD message.
	 */
	private int progress; // 当前下载进度
	/**
	 * Set by DownLoadApp and reused by installApk so both use the same folder.
	 */
	private String mSavePath;// 保存路径
	/**
	 * Filled from the updateApp reply in updateVersion before any download can start.
	 */
	private String link;// app地址
	/**
	 * Cleared by the back key; from then on myHandler drops every message, including late download
	 * and avatar results.
	 */
	private boolean closeContext = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.me);
		initView();
		// Must follow initView, since it attaches listeners to the views found there.
		listeren();
		// 个人信息接口数据
		action();

	}

	private void initView() {
		head_navigation = (HeadNavigation) findViewById(R.id.me_head_navigation);
		head_navigation.setText("我");
		head_rl = (RelativeLayout) findViewById(R.id.me_head_rl);
		introduce_rl = (RelativeLayout) findViewById(R.id.me_introduce_rl);
		me_tender_rl = (RelativeLayout) findViewById(R.id.me_tender_rl);
		me_assess_rl = (RelativeLayout) findViewById(R.id.me_assess_rl);
		me_reply_rl = (RelativeLayout) findViewById(R.id.me_reply_rl);
		community_rl = (RelativeLayout) findViewById(R.id.me_product_community_rl);
		soft_update = (RelativeLayout) findViewById(R.id.me_soft_update);
		quit = (TextView) findViewById(R.id.me_quit);
		head_iv = (ImageView) findViewById(R.id.me_head_iv);
		me_name = (TextView) findViewById(R.id.me_name);
		hospital_address = (TextView) findViewById(R.id.setting_hospital_address);
	}

	/**
	 * Each row uses this activity as its touch listener; because onTouch returns true, the view
	 * receives the rest of each gesture and the action runs on ACTION_UP.
	 */
	private void listeren() {
		head_rl.setOnTouchListener(this);
		introduce_rl.setOnTouchListener(this);
		me_tender_rl.setOnTouchListener(this);
		me_assess_rl.setOnTouchListener(this);
		me_reply_rl.setOnTouchListener(this);
		community_rl.setOnTouchListener(this);
		quit.setOnTouchListener(this);
		soft_update.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {

		// Dispatches on the touched view's id; apart from the quit button's pressed look, only
		// ACTION_UP does anything, so a tap acts once.
		switch (view.getId()) {
		case R.id.me_head_rl:
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				intent = new Intent();
				intent.setClass(MeActivity.this, UserInfoActivity.class);
				// Request code 1 is the one onActivityResult checks before refetching the profile.
				startActivityForResult(intent, 1);
				break;
			}
			break;
		case R.id.me_introduce_rl:
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				intent = new Intent();
				intent.setClass(MeActivity.this, IntroductActivity.class);
				startActivity(intent);
				break;
			}
			break;
		case R.id.me_assess_rl:
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				intent = new Intent();
				intent.setClass(MeActivity.this, MeReportActivity.class);
				startActivity(intent);
				break;
			}
			break;
		case R.id.me_reply_rl:
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				intent = new Intent();
				intent.setClass(MeActivity.this, MeReplyActivity.class);
				startActivity(intent);
				break;
			}
			break;
		case R.id.me_tender_rl:
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				intent = new Intent();
				intent.setClass(MeActivity.this, MeTenderActivity.class);
				startActivity(intent);
				break;
			}
			break;
		case R.id.me_soft_update:
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				// Starts the update check; the reply reaches listeren with tag "updateApp" and
				// then updateVersion via UPDATA_APP.
				String url = Constant.url + "/privilege/updateApp";
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("role", "2"));
				params.add(new BasicNameValuePair("type", "2"));
				asyTask = new BasicAsyncTask(context, url, params, listeren,"updateApp");
				asyTask.execute();
				break;
			}
			break;
		case R.id.me_product_community_rl:
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				intent = new Intent();
				intent.setClass(MeActivity.this, CommunityActivity.class);
				startActivity(intent);
				break;
			}
			break;
		case R.id.me_quit:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Swapped back on ACTION_UP to show the pressed state while the finger is down.
				quit.setBackgroundResource(R.drawable.exit_press);
				break;
			case MotionEvent.ACTION_UP:
				quit.setBackgroundResource(R.drawable.exit_no);
			SharedPreferences	 sharedPreferences = getSharedPreferences("user_info",
						MODE_PRIVATE); // 清除登录的uid
				SharedPreferences.Editor editor = sharedPreferences.edit();
				// An empty uid marks the user as signed out; action reads this same key.
				editor.putString("uid", "");
				// commit writes synchronously, so the cleared uid is stored before System.exit
				// ends the process.
				editor.commit();
				MeActivity.this.finish();
				System.exit(0);
				break;
			}
			break;
		}
		return true;
	}
	/**
	 * Created on the main thread at field setup, so handleMessage runs there and can touch views.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msgg) {
			if (!closeContext) {
				return;
			}
			switch (msgg.what) {
			case UPDATA_APP:
				updateVersion();
				break;
			case DOWNLOAD_APP:
                System.out.println("下载");
				showDownloadDialog();
				break;
			case DOWNLOAD_STOP:
				mDownloadDialog.dismiss();
				break;
			case DOWNLOAD_FINISH:
				installApk();
				break;
			case DOWNLOAD:
				mProgress.setProgress(progress);
				break;
			// Expects msg equal to Constant.SUCCESS and a data string holding JSON with real_name,
			// nickname and thumb_avatar; all three are read before any view is set, so one missing
			// key throws JSONException and leaves the views unchanged.
			case 4:
				try {
					JSONObject jsonObject = new JSONObject(result);
					String msg=jsonObject.getString("msg");
					if (msg.equals(Constant.SUCCESS)) {
						String data=jsonObject.getString("data");
							JSONObject jsObject=new JSONObject(data);
							String real_name = jsObject.getString("real_name");
							String nickname = jsObject.getString("nickname");
							String thumb_avatar=jsObject.getString("thumb_avatar");
							me_name.setText(real_name);
							hospital_address.setText(nickname);
							// The avatar is fetched off the main thread; it reports back with
							// DOWNLOAD_IMAGE.
							DownImageAsyncTask  downImageAsyncTask=new DownImageAsyncTask(thumb_avatar);
							downImageAsyncTask.execute();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case DOWNLOAD_IMAGE:
				
				head_iv.setImageBitmap(ImageHelper.toRoundBitmap(head_Bitmap));
				break;
			}
		}
	};
	/**
	 * Whatever value UpdateDialog reports, the download dialog is opened through the handler.
	 */
	DialogListeren diListeren = new DialogListeren() {
		@Override
		public void dialogResult(String value) {
			myHandler.sendEmptyMessage(DOWNLOAD_APP);
		}
	};
	/**
	 * Routes replies by tag: each known tag stores the response in result and posts its message
	 * code; other tags are ignored.
	 */
	BasicTaskListeren listeren = new BasicTaskListeren() {
		@Override
		public void serverResult(String response, String tag) {
            System.out.println("result---"+response);
			if (tag.equals("updateApp")) {
				result = response;
				myHandler.sendEmptyMessage(UPDATA_APP);
			}else if (tag.equals("perInfo")) {
			result = response;
			myHandler.sendEmptyMessage(4);
		}
		}
	};

	/***
	 * 更新软件版本操作
	 */
	protected void updateVersion() {
		// Both versions start at 0 and stay there if parsing fails, so an unreadable local version
		// makes any readable server version look newer.
		double locaVersion = 0;
		double serverVersion = 0;
		InputStream inpuStream;
		String vs = null;
		try {
			inpuStream = this.getResources().getAssets().open("version.txt");
			vs = Util.readTextFile(inpuStream);
		} catch (IOException e) {
			e.printStackTrace();

		}
		vs.split("=");
		try {
			// Each dot segment keeps its place, so "1.0.1" is below "1.1".
			locaVersion = versionValue(Util.getVersionName(getApplicationContext()));
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Reads data.version and data.link from the updateApp reply; link is what DownLoadApp
		// fetches.
		try {
			JSONObject json = new JSONObject(result);
			String data = json.getString("data");
			JSONObject json2 = new JSONObject(data);
			serverVersion = versionValue(json2.getString("version"));
			link = json2.getString("link");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		System.out.println("locaVersion--" + locaVersion + "    serverVersion---"
				+ serverVersion);
		// Strictly lower only: equal versions show NoUpdateDialog. For example local "1.999" gives
		// 1.999 and server "2.0" gives 2.0, so the update is offered.
		if (locaVersion < serverVersion) {
			// Kept in the field so the back key can cancel it; the no-update dialog is local.
			dialog = new UpdateDialog(activity, diListeren);
			dialog.show();
		} else {
			NoUpdateDialog dialog = new NoUpdateDialog(activity);
			dialog.show();
		}
	}

	/** "1.2.3" as 1.002003: segment i (each below 1000) counts 1000^-i. */
	private static double versionValue(String version) {
		double value = 0;
		// Splits on a literal dot; any segment that is not a number makes parseDouble throw
		// NumberFormatException to the caller.
		String[] segments = version.split("\\.");
		for (int i = 0; i < segments.length; i++) {
			// A segment of 1000 or more spills into the place before it: "1.1000" gives 2.0, the
			// same as "2".
			value += Double.parseDouble(segments[i]) / Math.pow(1000, i);
		}
		return value;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The profile is refetched only after UserInfoActivity reports success (RESULT_OK)
		// for request 1.
		if (resultCode == RESULT_OK && requestCode == 1) {
			action();
		}
	}

	/**
	 * 显示软件下载对话框
	 */
	protected void showDownloadDialog() {
		// 构造软件下载对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("正在更新");
		// 给下载对话框增加进度条
		final LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated without a parent, since the builder hosts the view.
		View v = inflater.inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);
		// 取消更新
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				// Only raises the flag; the download loop stops after the chunk it is writing.
				cancelUpdate = true;
			}
		});
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		mDownloadDialog.setCanceledOnTouchOutside(false);
		// A cancel of an earlier download must not stop this one.
		cancelUpdate = false;
		// 下载文件
		DownLoadApp downLoadApp = new DownLoadApp();
		downLoadApp.execute();
	}

	/*** 下载文件线程 */
	class DownLoadApp extends AsyncTask<String, String, String> {

		/**
		 * Runs only when external storage is mounted; otherwise nothing is written. The
		 * DOWNLOAD_STOP sent after the try runs on every path, so the dialog closes after
		 * finishing, cancelling or failing.
		 */
		@Override
		protected String doInBackground(String... params) {
			try {
				// 判断SD卡是否存在，并且是否具有读写权限
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// 获得存储卡的路径
					String sdpath = Environment.getExternalStorageDirectory()
							+ "/";
					mSavePath = sdpath + "wztdownload";
					URL url = new URL(link);
					// 创建连接
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					// 获取文件大小
					int length = conn.getContentLength();
					// 创建输入流
					InputStream is = conn.getInputStream();

					File file = new File(mSavePath);
					// 判断文件目录是否存在
					if (!file.exists()) {
						file.mkdir();
					}
					File apkFile = new File(mSavePath, "微诊堂" + ".apk");
					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					// 缓存
					byte buf[] = new byte[1024];
					// 写入到文件中
					do {
						int numread = is.read(buf);
						count += numread;
						// 计算进度条位置
						progress = (int) (((float) count / length) * 100);
						// 更新进度
						myHandler.sendEmptyMessage(DOWNLOAD);
						// End of stream posts DOWNLOAD_FINISH, which makes the handler try to
						// install the file.
						if (numread <= 0) {
							// 下载完成
							myHandler.sendEmptyMessage(DOWNLOAD_FINISH);
							break;
						}
						// 写入文件
						fos.write(buf, 0, numread);
					} while (!cancelUpdate);// 点击取消就停止下载.
					fos.close();
					is.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// 取消下载对话框显示
			myHandler.sendEmptyMessage(DOWNLOAD_STOP);
			return null;
		}
	}

	/** 安装APK文件 */
	private void installApk() {
		// Same folder and name that DownLoadApp wrote.
		File apkfile = new File(mSavePath, "微诊堂" + ".apk");
		if (!apkfile.exists()) {
			return;
		}
		// 仅安装与本应用包名及签名一致的APK
		if (!isSignedLikeThisApp(apkfile)) {
			// An archive that fails the package and signature check is removed and not offered for
			// install.
			apkfile.delete();
			return;
		}
		// 通过Intent安装APK文件
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		context.startActivity(i);

	}

	/**
	 * Returns false for an archive the package manager cannot read, one with no signatures or one
	 * with another package name; otherwise Arrays.equals compares the installed and archive
	 * signature arrays element by element, in order.
	 */
	private boolean isSignedLikeThisApp(File apkFile) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// dialog is only set when an update was offered.
			if (dialog != null) {
				dialog.cancel();
			}
			closeContext = false;
			break;
		default:
			break;
		}
		// Returns false, leaving the key unconsumed.
		return false;
	}

	// 个人信息接口
		private void action() {
			// uid and token are null when never saved; uid is sent as both uid and id. The reply
			// comes back with tag perInfo and is shown by case 4.
			SharedPreferences preferences = getSharedPreferences("user_info",
					MODE_PRIVATE);
			String uid = preferences.getString("uid", null);
			String token = preferences.getString("token", null);
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("uid", uid));
			params.add(new BasicNameValuePair("id", uid));
			params.add(new BasicNameValuePair("token", token));
			String url = Constant.url + "/patient/perInfo";
			BasicAsyncTask asyTask = new BasicAsyncTask(
					context, url, params, listeren, "perInfo");
			asyTask.execute();
		}
		/**
		 * Fetches the avatar URL from the profile reply; BitmapFactory gives null for data it
		 * cannot decode. DOWNLOAD_IMAGE is posted only when no exception occurred, so a bad URL or
		 * I/O error leaves the old image.
		 */
		class DownImageAsyncTask extends AsyncTask<String, String, String> {
			private String thumb_avatar;

			public DownImageAsyncTask(String thumb_avatar){
				this.thumb_avatar=thumb_avatar;
			}
			@Override
			protected String doInBackground(String... params) {
				try {
					//创建一个url对象
					URL url = new URL(thumb_avatar);
					//创建一个HttpURLConnection对象
					HttpURLConnection conn;
					try {
						conn = (HttpURLConnection) url.openConnection();
						conn.setDoInput(true);
						conn.connect();
						InputStream is = conn.getInputStream();	
						head_Bitmap = BitmapFactory.decodeStream(is);
						is.close();
						conn.disconnect();
						myHandler.sendEmptyMessage(DOWNLOAD_IMAGE);
					} catch (IOException e) {
						e.printStackTrace();
					}

				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				return null;
			}	
		}
}
