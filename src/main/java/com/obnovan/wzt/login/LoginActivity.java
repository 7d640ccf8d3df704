/*
 * Decides at launch whether a uid is already saved in the user_info preferences: if so it opens
 * MainActivity at once, otherwise it shows the login form filled with the saved phone and
 * password. A touch on the submit area checks the input in getLogin and starts a BasicAsyncTask.
 * The task reports back through listeren, which stores the raw reply in the result and type fields
 * and posts a message to myHandler. myHandler parses the JSON and saves the returned account
 * fields on success. For code 126 it shows a dialog whose confirm leads to RouseUser and a second
 * request, handled the same way.
 */
package com.obnovan.wzt.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnovan.wzt.R;
import com.obnovan.wzt.callback.DialogListeren;
import com.obnovan.wzt.callback.EventBusMes;
import com.obnovan.wzt.custom.view.CheckUserDialog;
import com.obnovan.wzt.http.BasicAsyncTask;
import com.obnovan.wzt.http.BasicTaskListeren;
import com.obnovan.wzt.listeren.EditChangedListener;
import com.obnovan.wzt.main.tabhost.MainActivity;
import com.obnovan.wzt.tool.Constant;
import com.obnovan.wzt.tool.Util;
import com.obnovan.wzt.tool.cache.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

	/**
	 * Shared by every navigation path; each handler replaces it with a fresh Intent before use.
	 */
	private Intent intent;

	private RelativeLayout loging_submit;
	private TextView register_user;
	private TextView forget_password;
	private ImageView phone_iv;
	private ImageView password_iv;
	private EditText phone_numb;
	private EditText login_password;
	//上下文对象
	private Context context = LoginActivity.this;
	/**
	 * A new dialog is built for each 126 reply; only the latest instance is kept here.
	 */
	CheckUserDialog dialog;
	private Activity activity = LoginActivity.this;
	/**
	 * Written by listeren and read later by myHandler, so they hold only the most recent reply and
	 * its request tag.
	 */
	private String result;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, which is only called later on the login path.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		SharedPreferences sharedPreferences = getSharedPreferences("user_info",
				Activity.MODE_PRIVATE);
		String user_Id = sharedPreferences.getString("uid", null);//从xml中取出uid
		// Assigned before either branch, so the static reference is set even when this activity
		// finishes at once.
		AppConfig.MAIN = this;
		// The literal text "null" also counts as no uid, so a uid stored as that string still
		// shows the login form.
		if (user_Id == null || user_Id.equals("") || user_Id.equals("null")) {
			//如果uid不存在，进入本页面
			setContentView(R.layout.login); 
			init();
			listeren();
		} else {
			//如果uid存在，进入主界面
			intent = new Intent();
			intent.setClass(LoginActivity.this, MainActivity.class);
			startActivity(intent);
			// Finishing takes this screen off the back stack, so going back from MainActivity does
			// not return here.
			finish();
		}

	}

	/**
	 * Binds the views, attaches an EditChangedListener to each field with its icon and a tag, then
	 * fills both fields from the saved telphone and pwd values. The watchers are added before
	 * setText, so prefilled text also passes through them. When nothing was saved, getString
	 * returns null and setText leaves the field empty.
	 */
	private void init() {
		loging_submit = (RelativeLayout) findViewById(R.id.loging_submit);
		register_user = (TextView) findViewById(R.id.login_register_user);
		forget_password = (TextView) findViewById(R.id.login_forget_password);
		phone_iv = (ImageView) findViewById(R.id.login_phone_iv);
		password_iv = (ImageView) findViewById(R.id.login_password_iv);
		phone_numb = (EditText) findViewById(R.id.login_phone_numb);
		login_password = (EditText) findViewById(R.id.login_password);


		phone_numb.addTextChangedListener(new EditChangedListener(context,
				phone_iv, "phone_iv"));
		login_password.addTextChangedListener(new EditChangedListener(context,
				password_iv, "password_iv"));
		SharedPreferences sharedPreferences = getSharedPreferences("user_info",
				Activity.MODE_PRIVATE);
		String telphone = sharedPreferences.getString("telphone", null);
		String password = sharedPreferences.getString("pwd", null);

		phone_numb.setText(telphone);
		login_password.setText(password);
	}

	/**
	 * All three are touch listeners that return true and so consume the whole gesture; the action
	 * runs on ACTION_UP, even if the finger is lifted outside the view.
	 */
	private void listeren() {
		// 点击“登录”触发登录请求
		loging_submit.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// Pressed background on ACTION_DOWN; ACTION_UP restores it and submits the trimmed
				// field contents.
				case MotionEvent.ACTION_DOWN:
					loging_submit.setBackgroundResource(R.drawable.login_press);
					break;
				case MotionEvent.ACTION_UP:
					loging_submit.setBackgroundResource(R.drawable.login_no);
					String username = phone_numb.getText().toString().trim();
					String password = login_password.getText().toString().trim();
					getLogin(username, password);
					break;
				}

				return true;
			}

		});

		// 实现“注册”监听
		register_user.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					intent = new Intent();
					intent.setClass(LoginActivity.this, RegisterActivity.class);
					// onActivityResult checks only the result code, not this request code, so
					// either child returning code 1 closes the login screen.
					startActivityForResult(intent, 1);// 请求状态码1
					break;
				}

				return true;
			}

		});

		// 实现“忘记密码”监听
		forget_password.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					intent = new Intent();
					intent.setClass(LoginActivity.this,
							ForgetPasswordActivity.class);
					startActivityForResult(intent, 1);// 请求状态码 1
					break;

				}
				return true;
			}

		});

	}

	/**
	 * Checks, in order, that the phone is exactly 11 characters and passes Util.isNumeric, that
	 * the password is not empty, and that it is 6 to 16 characters long. The first failing check
	 * shows its own toast and no request is sent. Example: "12345" fails the length test and shows
	 * the phone toast without the password being looked at; an 11-digit number with "abc" shows
	 * the 6-16 toast.
	 */
	protected void getLogin(String username, String password) {// 进行远程登录验证

		if (username != null && username.length() == 11 && Util.isNumeric(username)) {		
		if (password != null && !password.equals("")) {
		if(password.length()>=6&&password.length()<=16){
			//通过网络路径进行访问
			String url = Constant.url+"/privilege/login"; 
			//使用基本线程来进行网络访问
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(); //创建参数数组
		
			// RouseUser sends these same four parameters; only the URL and the tag given to
			// BasicAsyncTask differ, and the tag "login" is what routes the reply to message 1.
			params.add(new BasicNameValuePair("account", username));
			params.add(new BasicNameValuePair("pwd", password));		
			params.add(new BasicNameValuePair("role","2"));//角色类型
			params.add(new BasicNameValuePair("deviceType","2"));//客户端类型
			
			BasicAsyncTask asyTask = new BasicAsyncTask(context,url,params,listeren,"login");// 启动线程
			asyTask.execute();
		} else {
			Toast.makeText(this, "密码必须为6-16位", 500).show();	
		}
		} else {
			Toast.makeText(this, "密码不能为空", 500).show();
		}
		} else {
		Toast.makeText(this, "请输入有效手机号码", 500).show();
		}


	}
	
	/**
	 * eventbus 方式
	 * @param eventbus
	 */
	public void onEventMainThread(EventBusMes eventbus) {
		// When an EventBusMes carrying "1" arrives, the login is run again with whatever the two
		// fields hold now; any other message is ignored.
		if("1".equals(eventbus.getMessage())) {
			String username = phone_numb.getText().toString().trim();
			String password = login_password.getText().toString().trim();
			getLogin(username, password);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 from RegisterActivity or ForgetPasswordActivity closes this screen; every
		// other code leaves it open.
		switch (resultCode) {
		case 1:
			finish(); // 响应码为1时，结束当前的activity状态
			break;

		default:
			break;
		}
	}

	/**
	 * 网络请求回调监听器
	 */
	BasicTaskListeren listeren = new BasicTaskListeren() {

		// The reply is kept in the activity fields before the message is sent, because myHandler
		// reads it from there and not from the Message. Tag "login" maps to message 1, "newRole"
		// to message 3, and any other tag is dropped.
		@Override
		public void serverResult(String result, String type) {
			System.out.println("result-222--" + type);
			LoginActivity.this.result = result;
			LoginActivity.this.type = type;
			if (type.equals("login")) {
				myHandler.sendEmptyMessage(1);
			} else if (type.equals("newRole")) {
				myHandler.sendEmptyMessage(3);
			}
		}
	};

	/**
	 * Only the "submit" answer from CheckUserDialog posts message 2, which calls RouseUser; any
	 * other answer does nothing.
	 */
	DialogListeren diListeren = new DialogListeren() {

		@Override
		public void dialogResult(String msg) {
			if (msg.equals("submit")) {
				myHandler.sendEmptyMessage(2);
			}
		}

	};

	/**
	 * Sends the login parameters to the newRole endpoint using the current field contents, without
	 * the input checks getLogin applies, tagged "newRole" so that message 3 handles the reply.
	 */
	@SuppressWarnings("deprecation")
	protected void RouseUser() {
		 	
	  //通过网络路径进行访问
		String url = Constant.url+"/privilege/newRole"; 
		//使用基本线程来进行网络访问
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(); //创建参数数组

		String username = phone_numb.getText().toString().trim();
		String password = login_password.getText().toString().trim();
		
		params.add(new BasicNameValuePair("account", username));
		params.add(new BasicNameValuePair("pwd", password));		
		params.add(new BasicNameValuePair("role","2"));//角色类型
		params.add(new BasicNameValuePair("deviceType","2"));//客户端类型
		
		BasicAsyncTask asyTask = new BasicAsyncTask(context,url,params,listeren,"newRole");// 启动线程
		asyTask.execute();
	     
    }

	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there and can touch views and show toasts.
	 */
	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 登录接口返回
			case 1:
				try {
					// 解析数据
					JSONObject jsonObject = new JSONObject(result);
					
					// The no-network and server-error markers from Constant are tested before any
					// server code, so those two never reach the code branches below.
					String msgg = jsonObject.getString("msg");
					//先把异常检查出来
					if (msgg.equals(Constant.NO_NET)) {
							Toast.makeText(LoginActivity.this, "当前无网络", 500)
							.show();
					} else if(msgg.equals(Constant.SERVER_ERROR)){
							Toast.makeText(LoginActivity.this, "服务器异常", 500)
									.show();
					}
					else{			
					//判断接口返回的 msg
					if (msgg.equals(Constant.SUCCESS)) {// 登录成功
						// data is read as a string and parsed again; if any of uid, username,
						// role, telphone or token is missing, getString throws and the catch runs
						// before commit, so nothing is saved.
						String data = jsonObject.getString("data");
						JSONObject object = new JSONObject(data);
						SharedPreferences preferences = getSharedPreferences("user_info",
										Activity.MODE_PRIVATE);
						SharedPreferences.Editor editor = preferences.edit(); //加载xml内容
						editor.putString("uid", object.getString("uid")); // 保存uid
						editor.putString("username", object.getString("username"));
						editor.putString("role", object.getString("role"));
						editor.putString("telphone", object.getString("telphone"));
						editor.putString("token", object.getString("token"));
						
						// The password saved is the one in the field when the reply arrives.
						editor.putString("pwd", login_password.getText().toString().trim()); // 保存密码
						// commit writes synchronously, so the uid is already stored when
						// MainActivity starts and when onCreate checks it next time.
						editor.commit();
						Toast.makeText(LoginActivity.this, "登录成功", 500)
						.show();
						// 到主界面中
						intent = new Intent();
						intent.setClass(LoginActivity.this, MainActivity.class);
					    startActivity(intent);
						finish();


					// 账号错误	
					}else if(msgg.equals("110")){ 
						Toast.makeText(LoginActivity.this, "用户名或密码错误", 500)
						.show();	
       						
        				// 账号不存在
				} else if (msgg.equals("104")) {
						Toast.makeText(LoginActivity.this, "用户不存在", 500)
								.show();
						
						// 参数错误
				} else if (msgg.equals("101")) {
						Toast.makeText(LoginActivity.this, "参数错误", 500)
								.show();
						
				// 用户被禁用
				}else if(msgg.equals("111")){ 
						Toast.makeText(LoginActivity.this, "用户被禁用", 500)
						.show();
								
				// 账号已在另一台设备登录
				}  else if(msgg.equals("10003")){ 
						Toast.makeText(LoginActivity.this, "您的账号已在其他设备登录", 500)
						.show();
								
				// 当前账号角色不存在
				} else if(msgg.equals("126")){ 
					    dialog = new CheckUserDialog(activity, diListeren); //显示对话框，确认后调用RouseUser
					    dialog.show();
										
				// 无登录结果，登录失败
				}else{
						Toast.makeText(LoginActivity.this, "登录失败请重试", 500)
						.show();}
				}
					
				} catch (JSONException e) {
					// Malformed bodies and missing keys end here with the generic failure toast.
					e.printStackTrace();
					Toast.makeText(LoginActivity.this, "登录失败请重试", 500).show();
				}

				break;
			case 2:// 在dialog出现的时候点击了切换身份，执行这个方法
				RouseUser();
				break;
			case 3:// 唤醒用户之后
						// Handles the newRole reply like message 1, but also clears isReLogin and
						// uses different 10003 text. A second 126 reply opens the dialog again, so
						// confirming repeats RouseUser.
						try {
							// 解析数据
							JSONObject jsonObject = new JSONObject(result);
							
							String msgg = jsonObject.getString("msg");
							//先把异常检查出来
							if (msgg.equals(Constant.NO_NET)) {
								Toast.makeText(LoginActivity.this, "当前无网络", 500)
								.show();
							} else if(msgg.equals(Constant.SERVER_ERROR)){
								Toast.makeText(LoginActivity.this, "服务器异常", 500)
										.show();
							}
							else{									
							//判断接口返回的 msg
							if (msgg.equals(Constant.SUCCESS)) {// 登录成功
								String data = jsonObject.getString("data");
								JSONObject object = new JSONObject(data);
								SharedPreferences preferences = getSharedPreferences("user_info",
												Activity.MODE_PRIVATE);
								SharedPreferences.Editor editor = preferences.edit();   //使用xml进行保存
								editor.putString("uid", object.getString("uid"));
								editor.putString("username", object.getString("username"));
								editor.putString("role", object.getString("role"));
								editor.putString("telphone", object.getString("telphone")); //接口返回的手机号赋值到xml中
								editor.putString("token", object.getString("token"));
								editor.putString("pwd", login_password.getText().toString().trim());
								// In SharedPreferences, putString with a null value removes the
								// key.
								editor.putString("isReLogin", null);//清除isReLogin
								editor.commit();
								Toast.makeText(LoginActivity.this, "登录成功", 500)
								.show();
								// 到主界面中
								intent = new Intent();
								intent.setClass(LoginActivity.this, MainActivity.class);
							    startActivity(intent);
								finish();

							// 账号错误
							}else if(msgg.equals("110")){ 
								Toast.makeText(LoginActivity.this, "用户名或密码错误", 500)
								.show();	       						
				        				// 账号不存在
							} else if (msgg.equals("104")) {
									Toast.makeText(LoginActivity.this, "用户不存在", 500)
											.show();
									
									// 参数错误
							} else if (msgg.equals("101")) {
									Toast.makeText(LoginActivity.this, "参数错误", 500)
											.show();
									
							// 用户被禁用
							}else if(msgg.equals("111")){ 
									Toast.makeText(LoginActivity.this, "用户被禁用", 500)
									.show();
											
							// 账号已在另一台设备登录
							}  else if(msgg.equals("10003")){ 
									Toast.makeText(LoginActivity.this, "已经在另处登录", 500)
									.show();
											
							// 当前账号角色不存在
							} else if(msgg.equals("126")){ 
								    dialog = new CheckUserDialog(activity, diListeren);
								    dialog.show();
										// 无登录结果，登录失败
							}else{
									Toast.makeText(LoginActivity.this, "登录失败请重试", 500)
									.show();}
							}
								
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(LoginActivity.this, "登录失败请重试", 500).show();
							}
					break;
			default:
				break;	 
			}

		}

	};

}
