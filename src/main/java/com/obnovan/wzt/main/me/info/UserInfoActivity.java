/*
 * Shows the signed-in user's profile (real name, sex, nickname and avatar), lets the user edit it,
 * and posts the changes back to the server. onCreate finds the views, attaches touch listeners,
 * then sends a perInfo request with the uid and token stored in the "user_info" preferences. The
 * reply reaches myHandler as message 4, which fills the fields and starts DownImageAsyncTask to
 * fetch the avatar. A camera or gallery photo comes back through onActivityResult, which stores
 * its path in picPath and list and has the handler draw the round avatar. Callback and download
 * results reach the views through myHandler's message codes, and the shared fields they need
 * (result, content, picPath, head_Bitmap) are written just before the matching message is sent.
 */
package com.obnovan.wzt.main.me.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obnovan.wzt.R;
import com.obnovan.wzt.callback.PicPopListeren;
import com.obnovan.wzt.callback.SingleListeren;
import com.obnovan.wzt.custom.view.HeadNavigation;
import com.obnovan.wzt.custom.view.LoadingDialog;
import com.obnovan.wzt.custom.view.PicPopupWindow;
import com.obnovan.wzt.custom.view.SingleDialog;
import com.obnovan.wzt.http.BasicAsyncTask;
import com.obnovan.wzt.http.BasicTaskListeren;
import com.obnovan.wzt.tool.Constant;
import com.obnovan.wzt.tool.ImageHelper;
import com.obnovan.wzt.tool.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends Activity {

	private HeadNavigation head_navigation;
	private EditText name_et;
	private TextView sex_tv;
	private EditText nickname_et;
	private RelativeLayout head_rl;
	private Context context = this;
	private String result;
	private ImageView head_iv;
	private LoadingDialog dialog;
	private Intent intent;
	private String picPath = null;
	/**
	 * Paths of avatar files to upload. It stays null until a photo is picked, so saving without a
	 * new photo sends no file.
	 */
	private ArrayList<String> list;
	private String index;
	private String content;
	private Bitmap head_Bitmap;
	/**
	 * Message code that DownImageAsyncTask sends once the downloaded avatar has been decoded into
	 * head_Bitmap.
	 */
	private final int DOWNLOAD_IMAGE = 9;

	/**
	 * Request code 1 comes from takePic (camera) and 2 from selectPic (gallery). Each replaces
	 * list with a one-element list, so only the latest photo is uploaded. Message 3 then decodes
	 * picPath into the round avatar. Results other than RESULT_OK are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1) {
				System.out.println("成功");
				Bundle bundle = data.getExtras();
				picPath = Util.getTaskPictrue(bundle);
				// A camera result that gave no picture keeps the avatar chosen before.
				if (picPath == null) {
					return;
				}
				list = new ArrayList<String>();
				list.add(picPath);
				myHandler.sendEmptyMessage(3);
			} else if (requestCode == 2) {
				Uri selectedImage = data.getData();
				picPath = Util.getSelectPictrue(context, selectedImage);
				list = new ArrayList<String>();
				list.add(picPath);
				myHandler.sendEmptyMessage(3);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置标题栏不可见
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_info);
		// initView must run before listeren and action, because the listeners attach to the views
		// it finds and the profile reply fills them.
		initView();
		listeren();
		action();
	}

	private void initView() {
		head_navigation = (HeadNavigation) findViewById(R.id.user_info_head_navigation);
		head_navigation.setBackImageResource(R.drawable.back);
		head_navigation.setText("个人信息");
		head_iv = (ImageView) findViewById(R.id.me_head_iv);
		head_rl = (RelativeLayout) findViewById(R.id.me_head_rl);
		head_navigation.setRightText("保存");
		name_et = (EditText) findViewById(R.id.user_info_name_et);
		sex_tv = (TextView) findViewById(R.id.user_info_sex_tv);
		nickname_et = (EditText) findViewById(R.id.user_info_nickname_et);
	}

	/**
	 * Loads the profile by posting uid and token from preferences (null when absent) to
	 * /doctor/perInfo through a BasicAsyncTask tagged "perInfo". The reply arrives in
	 * listeren.serverResult.
	 */
	protected void action() {
		super.onResume();
		SharedPreferences sharedPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		String uid = sharedPreferences.getString("uid", null);
		String token = sharedPreferences.getString("token", null);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("token", token));
		String url = Constant.url + "/doctor/perInfo";
		BasicAsyncTask asyTask = new BasicAsyncTask(context, url, params, listeren, "perInfo");
		asyTask.execute();
	}

	BasicTaskListeren listeren = new BasicTaskListeren() {
		@Override
		public void serverResult(String serverResponse, String taskName) {
			System.out.println("result---" + serverResponse);
			// The reply is kept in a field because the message-4 case parses result rather than
			// reading anything from the message itself.
			result = serverResponse;
			myHandler.sendEmptyMessage(4);
		}
	};

	private void listeren() {
		head_navigation.getBack().setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					Intent data = new Intent();
					setResult(Activity.RESULT_OK, data);
					finish();
					break;
				}
				// Returning true consumes ACTION_DOWN, so the later ACTION_UP that closes the
				// screen is still delivered to this listener.
				return true;
			}
		});
		// A press hides the soft keyboard. A release opens a PicPopupWindow at the bottom of
		// user_info_main, whose camera and gallery choices call back into listerenPic.
		head_rl.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					PicPopupWindow menuWindow = new PicPopupWindow(UserInfoActivity.this, null, listerenPic);
					menuWindow.showAtLocation((View) findViewById(R.id.user_info_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					break;
				case MotionEvent.ACTION_DOWN:
					Util.hideSoftInputFromWindow(context, view);
					break;
				}
				return true;
			}
		});
		head_navigation.getRightText().setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					submitUserInfo();
					break;
				}
				return true;
			}
		});

		sex_tv.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// The dialog is tagged "sex", and the user's choice comes back through
					// sinListeren.
					new SingleDialog(context, sinListeren, "sex");
					break;
				}
				return true;
			}
		});
	}

	SingleListeren sinListeren = new SingleListeren() {
		@Override
		public void selectResult(String selected, String str) {
			System.out.println("str----" + str+"  content"+selected);
				// A choice is applied only when str is non-null. The selected label goes into
				// content, and message 5 writes it into sex_tv, so it is the value sent on save.
				if (str != null) {
					content = selected;
					index = str;
					myHandler.sendEmptyMessage(5);
				}
		}
	};

	private void submitUserInfo() {
		// Without a network connection only a toast is shown; no loading dialog is opened, so
		// there is nothing to cancel.
		if (!Util.isNetworkConnected(context)) {
			Toast.makeText(this, "当前无网络", 500).show();
		} else {
			// Messages 6 and 7 cancel this dialog, and each path of the request below ends in one
			// of them.
			dialog = new LoadingDialog(context);
			dialog.show();
			String name = name_et.getText().toString().trim();
			// Sex is sent as the text currently shown, either as loaded from the server or as
			// chosen in the dialog.
			String sex = sex_tv.getText().toString().trim();
			String nickname = nickname_et.getText().toString().trim();
			SharedPreferences sharedPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
			String uid = sharedPreferences.getString("uid", null);
			String token = sharedPreferences.getString("token", null);
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", uid);
			params.addBodyParameter("nickname", nickname);
			params.addBodyParameter("real_name", name);
			params.addBodyParameter("sex", sex);
			params.addBodyParameter("token", token);
			System.out.println("sex----" + sex);
			// Each picked file becomes a multipart part keyed by its index; a single gallery
			// photo, for example, is sent as "avatar+0[]".
			if (list != null)
				for (int i = 0; i < list.size(); i++) {
					params.addBodyParameter("avatar+" + i + "[]", new File(list.get(i)));
					System.out.println(list.get(i));
				}
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, Constant.url + "/doctor/submitPerInfo", params,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							System.out.println("responseInfo    " + responseInfo.result);
							try {
								JSONObject jsonObject = new JSONObject(responseInfo.result.toString());
								String msg = jsonObject.getString("msg");
								// The save counts as successful only when the JSON "msg" equals
								// Constant.SUCCESS. Any other msg, an unparsable body or a
								// transport failure leads to message 7.
								if (msg.equals(Constant.SUCCESS)) {
									myHandler.sendEmptyMessage(6);
								} else {
									myHandler.sendEmptyMessage(7);

								}
							} catch (JSONException e) {
								e.printStackTrace();
								myHandler.sendEmptyMessage(7);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							myHandler.sendEmptyMessage(7);
						}
					});
		}
	}

	PicPopListeren listerenPic = new PicPopListeren() {
		@Override
		public void takePic() {
			// The camera opens only when Util.isEnvironment passes; otherwise the tap does
			// nothing.
			if (Util.isEnvironment(context)) {
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, 1);
			}
		}

		// 从相册选取图片
		@Override
		public void selectPic() {
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, 2);
		}
	};

	/**
	 * Created as a field of the activity, so its messages are handled on the main thread, where
	 * the views may be changed. Background work and callbacks post codes here instead of touching
	 * the views directly.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Bitmap bm = BitmapFactory.decodeFile(picPath);
				head_iv.setImageBitmap(ImageHelper.toRoundBitmap(bm));
				break;
			case 2:
				Toast.makeText(UserInfoActivity.this, "提交失败请重试", 500).show();
				break;
			case 3:
				Bitmap bmm = BitmapFactory.decodeFile(picPath);
				head_iv.setImageBitmap(ImageHelper.toRoundBitmap(bmm));
				break;
			case 4:
				// Fields are filled only when msg is Constant.SUCCESS. Every getString runs before
				// any setText, so a missing key throws before anything is shown and skips the
				// avatar download as well.
				try {
					JSONObject jsonObject = new JSONObject(result);
					String msg2 = jsonObject.getString("msg");
					if (msg2.equals(Constant.SUCCESS)) {
						String data = jsonObject.getString("data");
						JSONObject jsObject = new JSONObject(data);
						String sex = jsObject.getString("sex");
						String real_name = jsObject.getString("real_name");
						String me_nickname = jsObject.getString("nickname");
						String thumb_avatar = jsObject.getString("thumb_avatar");
						name_et.setText(real_name);
						sex_tv.setText(sex);
						nickname_et.setText(me_nickname);
						DownImageAsyncTask downImageAsyncTask=new DownImageAsyncTask(thumb_avatar);
						// The avatar is fetched separately, using the thumb_avatar URL from the
						// same reply.
						downImageAsyncTask.execute();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 5:
				sex_tv.setText(content);
				break;
			// Ends the screen with RESULT_OK, the same result the back button returns.
			case 6:
				if (dialog != null)
					dialog.cancel();
				Toast.makeText(UserInfoActivity.this, "保存成功", 500).show();
				Intent data = new Intent();
				setResult(Activity.RESULT_OK, data);
				finish();
				break;
			// On failure the screen stays open with the edited values, so the user can tap save
			// again.
			case 7:
				if (dialog != null)
					dialog.cancel();
				Toast.makeText(UserInfoActivity.this, "保存失败请重试", 500).show();
				break;
			case DOWNLOAD_IMAGE:
				head_iv.setImageBitmap(ImageHelper.toRoundBitmap(head_Bitmap));
				break;
			}
		};
	};
	/**
	 * Receives the avatar URL through its constructor and ignores the execute arguments. It
	 * decodes the response into head_Bitmap in the background, then posts DOWNLOAD_IMAGE so the
	 * image is set on the main thread. A malformed URL or an IO error sends no message, so the
	 * avatar keeps its layout image.
	 */
	class DownImageAsyncTask extends AsyncTask<String, String, String>{
		private String thumb_avatar;
		public DownImageAsyncTask(String thumb_avatar) {
			this.thumb_avatar=thumb_avatar;
		}
		@Override
		protected String doInBackground(String... urls) {
			try {
				URL url = new URL(thumb_avatar);
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) url.openConnection();
					conn.setDoInput(true);
					conn.connect();
					// 获取返回的数据
					InputStream inputStream = conn.getInputStream();
					head_Bitmap = BitmapFactory.decodeStream(inputStream);
					inputStream.close();
					conn.disconnect();
					myHandler.sendEmptyMessage(DOWNLOAD_IMAGE);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			// The task returns nothing; its only output is head_Bitmap and the message sent to
			// myHandler.
			return null;
		}
		
	}
}
