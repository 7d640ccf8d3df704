/*
 * Lets the user write a text post, attach pictures, and publish it to the server. onCreate builds
 * a picture list from an optional "picPath" extra and always ends it with an "add" placeholder
 * that the grid shows last. Tapping that last cell opens PicPopupWindow, whose listeren starts the
 * camera or the gallery. onActivityResult then inserts the returned path before the placeholder
 * and sends message 1 to myHandler, which rebuilds the grid. The save text calls saveDate, which
 * posts the text, the stored uid and token, and every picture file, then maps the server's msg
 * code to a handler message that shows a toast.
 */
package com.obnovan.wzt.main.me.introduce;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obnovan.wzt.R;
import com.obnovan.wzt.callback.PicPopListeren;
import com.obnovan.wzt.custom.view.HeadNavigation;
import com.obnovan.wzt.custom.view.LoadingDialog;
import com.obnovan.wzt.custom.view.PicPopupWindow;
import com.obnovan.wzt.main.me.adapter.ImageAdapter;
import com.obnovan.wzt.tool.Constant;
import com.obnovan.wzt.tool.Util;
import com.obnovan.wzt.tool.cache.ImageCallbackListener;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布言论页面
 */
public class SpeechActivity extends Activity{

	private Activity activity = this;
	private ImageAdapter adapter;
	/**
	 * Initial picture path from the launching intent, read once in onCreate and used only by
	 * action; onActivityResult declares its own local picPath.
	 */
	private String picPath;
	private Intent intent;
	private GridView gridview;
	private HeadNavigation head_navigation;
	private EditText add_content;
	private LoadingDialog dialog;
	private Context context = this;

	/**
	 * Shared by the adapter, the grid click handler and saveDate: picture paths in the order they
	 * were added, followed by one trailing "add" entry.
	 */
	private ArrayList<String>list = new ArrayList<String>();

	/**
	 * Only RESULT_OK results are used; request code 1 is the camera and 2 is the gallery, as
	 * started from listeren.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1) {
				System.out.println("成功");
				Bundle bundle = data.getExtras();
				String picPath = Util.getTaskPictrue(bundle);
				System.out.println("picPath----"+picPath);
				// The list always ends with the "add" placeholder. It is removed, the new picture
				// is appended, and the placeholder is re-added so it stays last. If the list is
				// empty, or the camera gave no picture, nothing is kept.
				if (list.size() > 0 && picPath != null) {
					list.remove(list.size()-1);
					list.add(picPath);
					list.add("add");
				}
				// The grid is refreshed by rebuilding its adapter in myHandler case 1, not by
				// changing the adapter in place.
				myHandler.sendEmptyMessage(1);
			} else if (requestCode == 2) {
				// The gallery returns a content Uri, so Util.getSelectPictrue resolves it to a
				// path before the same placeholder-preserving insert.
				Uri selectedImage = data.getData();  
				String picPath = Util.getSelectPictrue(context,selectedImage);
				System.out.println("picPath----"+picPath);
				if (list.size() > 0) {
					list.remove(list.size()-1);
					list.add(picPath);
					list.add("add");
				}
				myHandler.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * Passed to PicPopupWindow; the request codes 1 and 2 must match the branches in
	 * onActivityResult. takePic only launches the camera when Util.isEnvironment(context) returns
	 * true, and otherwise does nothing.
	 */
	PicPopListeren listeren = new PicPopListeren() {
		public void takePic() {
			if (Util.isEnvironment(context)) {
				intent = new Intent("android.media.action.IMAGE_CAPTURE");  
				startActivityForResult(intent, 1); 
			}
		}
		public void selectPic() {
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);  
			startActivityForResult(intent, 2);  
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.speech);
		// The same intent field is later overwritten by listeren when the camera or gallery is
		// started.
		intent = getIntent();
		picPath = intent.getStringExtra("picPath");
		// initView must run first, because listeren and action use the views it looks up; action
		// also fills list for the first time.
		initView();
		listeren();
		action();
	}

	private void initView() {
		head_navigation = (HeadNavigation) findViewById(R.id.speech_head_navigation);
		head_navigation.setBackImageResource(R.drawable.back);
		head_navigation.setText("发表言论");
		head_navigation.setRightText("保存");

		gridview = (GridView) findViewById(R.id.speech_add_pic);
		add_content = (EditText) findViewById(R.id.speech_add_content);
	}

	private void listeren() {
		// Acts only on ACTION_UP and returns true for every event, so the view consumes the whole
		// gesture and a single tap triggers the action once.
		head_navigation.getBack().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					finish();
					break;
				default:
					break;
				}
				return true;
			}
		});

		head_navigation.getRightText().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					saveDate();
					break;
				default:
					break;
				}
				return true;
			}
		});
	}

	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				adapter = new ImageAdapter(activity, list,new ImageCallbackListener(){

					@Override
					public void imageLoaded(Bitmap imageBitmap, Object tag) {

					}

				});
				gridview.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				break;
			case 2:
				Toast.makeText(SpeechActivity.this, "保存成功", 500).show();
				finish();
				break;
			case 3:
				Toast.makeText(SpeechActivity.this, "保存失败", 500).show();
				break;
			case 4:
				Toast.makeText(SpeechActivity.this, "发送成功,但图片发表失败", 500).show();
				break;
			case 5:
				Toast.makeText(SpeechActivity.this, "数据不完整发送失败", 500).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shows a loading dialog that only the HTTP callbacks cancel. uid and token come from the
	 * "user_info" preferences and are null if they were never stored.
	 */
	protected void saveDate() {
		dialog = new LoadingDialog(context);
		dialog.show();
		String content = add_content.getText().toString().trim();
		SharedPreferences sharedPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		String uid = sharedPreferences.getString("uid", null);
		String token = sharedPreferences.getString("token", null);
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("content", content);
		params.addBodyParameter("token", token);
		if (list!=null) {
			// the last entry is the "add" placeholder, not a picture
			for (int i = 0; i < list.size()-1; i++) {
				// Each file gets its own indexed field name. For example, with list ["/a.jpg",
				// "/b.jpg", "add"], the loop runs for i = 0 and 1 and adds "pic+0[]" → /a.jpg and
				// "pic+1[]" → /b.jpg.
				params.addBodyParameter("pic"+"+"+i+"[]", new File(list.get(i)));
				System.out.println(list.get(i));
			}
		}
		HttpUtils http = new HttpUtils();
		// The callbacks arrive after the request finishes, and they reach the UI only through
		// myHandler messages.
		http.send(HttpRequest.HttpMethod.POST,Constant.url+"/Community/publish", params, new RequestCallBack<String>(){
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (dialog!=null) {
					dialog.cancel();
				}
				System.out.println("responseInfo    " + responseInfo.result);
				try {
					// The reply's "msg" picks the outcome: Constant.SUCCESS → 2, "103" → 3, "101"
					// → 5, "117" → 4, and any other value → 3. A body that isn't JSON or has no
					// "msg" is only logged, and no message is sent.
					JSONObject object = new JSONObject(responseInfo.result.toString());
					String msg = object.getString("msg");
					if (msg.equals(Constant.SUCCESS)) {
						myHandler.sendEmptyMessage(2);
					} else if (msg.equals("103")) {
						myHandler.sendEmptyMessage(3);
					} else if (msg.equals("101")) {
						myHandler.sendEmptyMessage(5);
					} else if (msg.equals("117")) {
						myHandler.sendEmptyMessage(4);
					} else {
						myHandler.sendEmptyMessage(3);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				if (dialog!=null) {
					dialog.cancel();
				}
				// Any transport failure shows the same toast as a rejected save.
				myHandler.sendEmptyMessage(3);
			}
		});
	}

	private void action() {
		// Without a picPath extra, the grid starts with just the "add" placeholder. With one, that
		// picture comes first.
		if (picPath != null) {
			list.add(picPath);
		}
		list.add("add");
		adapter = new ImageAdapter(activity, list,new ImageCallbackListener(){

			@Override
			public void imageLoaded(Bitmap imageBitmap, Object tag) {

			}

		});
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()  {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				// Only the last cell, the "add" placeholder, opens the picture popup; taps on
				// picture cells are ignored.
				if (position == list.size()-1) {
					PicPopupWindow menuWindow = new PicPopupWindow(SpeechActivity.this, null,listeren);
					// 显示窗口
					menuWindow.showAtLocation((View) SpeechActivity.this.findViewById(R.id.speech_main), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置

				}
			}
		});
	}

}
