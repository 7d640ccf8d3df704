/*
 * Hosts a product community page from app assets in a pull-to-refresh WebView and lets the user
 * reply to posts from a native input box. Each resume rebinds the views and touch handlers, then
 * action configures the WebView, shows a loading dialog and loads the list page. The page passes
 * post ids back through a JavaScript bridge, and myHandler turns them into a visible reply box. A
 * send posts the comment with a background task, whose reply also goes through myHandler to update
 * the screen. Links outside the assets are opened by another app.
 */
package com.obnovan.wzt.main.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnovan.wzt.R;
import com.obnovan.wzt.custom.view.HeadNavigation;
import com.obnovan.wzt.custom.view.LoadingDialog;
import com.obnovan.wzt.http.BasicAsyncTask;
import com.obnovan.wzt.http.BasicTaskListeren;
import com.obnovan.wzt.listeren.JavaScriptInterface;
import com.obnovan.wzt.listeren.WebListeren;
import com.obnovan.wzt.main.me.introduce.SpeechActivity;
import com.obnovan.wzt.pull.lib.PullToRefreshWebView;
import com.obnovan.wzt.tool.Constant;
import com.obnovan.wzt.tool.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityActivity extends Activity {
	private static final String ASSET_URL_PREFIX = "file:///android_asset/";
	private HeadNavigation head_navigation;
	private PullToRefreshWebView mPullRefreshWebView;
	private WebView webView;
	private Intent intent;
	private int numb = 0;// 是否是第一次进入的标识；
	private LoadingDialog dialog;
	private Context context = this;
	private RelativeLayout community_reply_rl;// 回复框
	private EditText community_reply_et;
	private String message;
	private TextView community_reply_tv;
	/**
	 * Post and parent ids of the post being replied to, set by the page through sendMessage and
	 * kept until it sends others; a send is refused while tid is null.
	 */
	private String tid;
	private String pid;
	/**
	 * Raw server reply to the last comment post, written by the task callback and parsed in
	 * myHandler case 2.
	 */
	private String result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.community);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only the first, so coming back from another screen reloads the
		// list page and shows a fresh loading dialog.
		initView();
		listeren();
		action();
	}

	@Override
	protected void onDestroy() {
		// A load that has not finished leaves its dialog showing: it closes with the screen.
		if (dialog != null) {
			dialog.cancel();
		}
		super.onDestroy();
	}

	@SuppressLint({ "JavascriptInterface", "NewApi" })
	private void action() {
		// Reset so the first page finish after this load sends the network state and reloads, and
		// only the finish after that closes the dialog.
		numb = 0;
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.getSettings().setDomStorageEnabled(true);
		// 设置 Application Caches 缓存目录
		webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
		String appCachePath = getApplicationContext().getCacheDir()
				.getAbsolutePath();
		// 设置为有网络优先使用网络
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.getSettings().setAppCachePath(appCachePath);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCacheEnabled(true);

		webSettings.setJavaScriptEnabled(true);
		webSettings.setBlockNetworkImage(false);
		String dir = getApplicationContext().getDir("database",
				Context.MODE_PRIVATE).getPath();
		webSettings.setDatabasePath(dir);

		final String cacheDirPath = "/data/data/" + getPackageName()
				+ "/app_database/";
		// This later call replaces the path set just above with one under the package data
		// directory.
		webSettings.setDatabasePath(cacheDirPath);
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);// 不启用硬件加速

		// A resume before the last load finished replaces its dialog, so that one is closed first.
		if (dialog != null) {
			dialog.cancel();
		}
		dialog = new LoadingDialog(context);
		dialog.show();

		// Hands the bridge webListeren, whose realy call is how page scripts pass post ids back to
		// this activity.
		webView.addJavascriptInterface(new JavaScriptInterface(
				CommunityActivity.this, webListeren), "android");
		webView.loadUrl("file:///android_asset/ProductsList.html");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				System.out.println("-START--url-" + view.getUrl());
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Asset pages stay inside the WebView; any other URL goes to an app that can view
				// it, returning true stops the WebView loading it, and with no such app the error
				// is only logged.
				if (isAssetUrl(url)) {
					return super.shouldOverrideUrlLoading(view, url);
				}
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			}

			// 这里WebView加载完毕
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				System.out.println("----finsh" + view.getUrl());
				JSONArray jsonarray = null;
				// The detail page hides the compose icon and the reply box; the list page shows
				// the icon again, and any other URL leaves both as they were.
				if (view.getUrl() != null
						&& view.getUrl().contains("ProductsPage.html")) {
					head_navigation.getRightIv().setVisibility(View.GONE);
					community_reply_rl.setVisibility(View.GONE);
					System.out.println("1------");
				} else if (view.getUrl() != null
						&& view.getUrl().contains("ProductsList.html")) {
					head_navigation.getRightIv().setVisibility(View.VISIBLE);
					System.out.println("2------");
				}
				// First finish after action: the page is told the login and network state, then
				// reloaded, and numb moves to 1 so the reload's finish takes the else branch and
				// closes the dialog.
				if (numb == 0) {
					try {
						SharedPreferences preferences = getSharedPreferences(
								"user_info", Context.MODE_PRIVATE);
						String uid = preferences.getString("uid", null);
						String token = preferences.getString("token", null);
						// Both branches build the same one-element array and differ only in net,
						// "1" when connected and "0" otherwise, e.g.
						// [{"token":"t","uid":"7","net":"1"}]; a missing uid or token leaves that
						// key out, since put with a null value drops the key.
						if (Util.isNetworkConnected(context)) {
							JSONObject jsonobj = new JSONObject();
							jsonobj.put("token", token);
							jsonobj.put("uid", uid);
							jsonobj.put("net", "1");
							jsonarray = new JSONArray();
							jsonarray.put(jsonobj);
						} else {
							JSONObject jsonobj = new JSONObject();
							jsonobj.put("token", token);
							jsonobj.put("uid", uid);
							jsonobj.put("net", "0");
							jsonarray = new JSONArray();
							jsonarray.put(jsonobj);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// 调用时必须加 javascript: 协议！
					if (jsonarray != null && isAssetUrl(view.getUrl())) {
						webView.loadUrl("javascript:isNetWork("
								+ JSONObject.quote(jsonarray.toString()) + ")");
					}
					webView.reload();
					numb++;
				} else {
					if (dialog != null) {
						dialog.cancel();
					}
				}

			}
		});
	}

	private void initView() {
		head_navigation = (HeadNavigation) findViewById(R.id.community_head_navigation);
		head_navigation.setBackImageResource(R.drawable.back);
		head_navigation.setText("产品社区");
		head_navigation.setRightImageResource(R.drawable.edit);
		mPullRefreshWebView = (PullToRefreshWebView) findViewById(R.id.community_webView);
		webView = mPullRefreshWebView.getRefreshableView();
		community_reply_rl = (RelativeLayout) findViewById(R.id.community_reply_rl);
		community_reply_et = (EditText) findViewById(R.id.community_reply_et);
		community_reply_tv = (TextView) findViewById(R.id.community_reply_tv);
	}

	private void listeren() {
		head_navigation.getBack().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// Steps back through page history first, so the header back control leaves the
					// screen only from the first page; unlike the back key it leaves the reply box
					// as it is.
					if (webView.canGoBack()) {
						webView.goBack();
					} else {
						finish();
					}
					break;
				}
				return true;
			}
		});

		head_navigation.getRightIv().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					intent = new Intent(CommunityActivity.this,
							SpeechActivity.class);
					startActivity(intent);
					break;
				}
				return true;
			}
		});

		community_reply_tv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					message = community_reply_et.getText().toString().trim();
					// message is trimmed, so input of only spaces counts as empty; a send while no
					// post has been chosen by the page shows the same toast.
					if (tid != null && message != null && message.length() > 0) {
						String url = Constant.url + "/Comment/Comment";
						SharedPreferences preferences = getSharedPreferences(
								"user_info", Context.MODE_PRIVATE);
						String token = preferences.getString("token", null);
						String uid = preferences.getString("uid", null);
						List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
						params.add(new BasicNameValuePair("content", message));
						params.add(new BasicNameValuePair("token", token));
						params.add(new BasicNameValuePair("uid", uid));
						params.add(new BasicNameValuePair("tid", tid));
						params.add(new BasicNameValuePair("pid", pid));
						// Posts in the background; the server reply arrives at
						// listeren.serverResult, which hands it on to myHandler.
						BasicAsyncTask asy = new BasicAsyncTask(context, url,
								params, listeren, "comment");
						asy.execute();
					}else{
						Toast.makeText(CommunityActivity.this, "内容不能为空", 500)
						.show();
					}
					break;
				}
				return true;
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key also walks page history and hides the reply box, consuming the key; on
			// the first page it finishes and returns false, as it does for every other key,
			// without calling super.
			if (webView.canGoBack()) {
				webView.goBack();
				community_reply_rl.setVisibility(View.GONE);
				return true;
			} else {
				finish();
			}
			return false;
		}
		return false;
	}

	/**
	 * Receives post ids from the page through the JavaScript bridge and passes them on to
	 * sendMessage.
	 */
	WebListeren webListeren = new WebListeren() {

		@Override
		public void realy(String tid, String pid) {
			sendMessage(tid, pid);
		}
	};

	BasicTaskListeren listeren = new BasicTaskListeren() {

		@Override
		public void serverResult(String result, String connect) {
			// Kept in a field because the empty Handler message carries no data; case 2 reads it
			// back on the Handler's thread.
			CommunityActivity.this.result = result;
			System.out.println("result----" + CommunityActivity.this.result);
			myHandler.sendEmptyMessage(2);
		}
	};

	/**
	 * Built without a Looper, so it runs on the thread that creates the activity, the main thread;
	 * bridge and task callbacks are moved here before touching views. What 1 shows the reply box,
	 * what 2 handles a comment reply.
	 */
	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msgg) {
			switch (msgg.what) {
			case 1:
				community_reply_rl.setVisibility(View.VISIBLE);
				break;
			case 2:
				JSONObject json;
				try {
					// A reply that is not JSON or lacks msg only logs the exception, and no toast
					// is shown.
					json = new JSONObject(result);
					String msg = json.getString("msg");
					if (msg.equals(Constant.SUCCESS)) {
						Toast.makeText(CommunityActivity.this, "回复成功", 500)
								.show();
						community_reply_et.setText("");
						community_reply_rl.setVisibility(View.GONE);
						// numb is above 0 by now, so this reload's finish does not resend the
						// network state.
						webView.reload();
					}else{
						Toast.makeText(CommunityActivity.this, "回复失败请重试", 500)
						.show();	
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	};

	/**
	 * Null-safe prefix check that decides which URLs stay in the WebView and which pages get the
	 * isNetWork call.
	 */
	private static boolean isAssetUrl(String url) {
		return url != null && url.startsWith(ASSET_URL_PREFIX);
	}

	protected void sendMessage(String tid, String pid) {
		this.tid = tid;
		this.pid = pid;
		System.out.println("tid----" + tid + "    pid" + pid);
		// Posts what 1 instead of showing the reply box directly, since bridge calls from page
		// scripts arrive on a WebView thread, not the main one.
		myHandler.sendEmptyMessage(1);
	}
}
