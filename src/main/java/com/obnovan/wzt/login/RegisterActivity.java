/*
 * Runs the sign-up screen: it checks the phone, password and code typed in, sends either a code
 * request or a register request through BasicAsyncTask, and reacts to the server's JSON reply.
 * Both requests share one listener, which stores the reply text and its tag in fields and posts
 * message 1, so handleMessage does the UI work on the Handler's thread. On a successful register
 * the returned user data goes into the "user_info" preferences and UserInfoPerfectActivity opens
 * for a result. When that screen reports result code 1, this activity passes 1 on to its own
 * caller and closes.
 */
package com.obnovan.wzt.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnovan.wzt.R;
import com.obnovan.wzt.custom.view.HeadNavigation;
import com.obnovan.wzt.http.BasicAsyncTask;
import com.obnovan.wzt.http.BasicTaskListeren;
import com.obnovan.wzt.listeren.EditChangedListener;
import com.obnovan.wzt.tool.Constant;
import com.obnovan.wzt.tool.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面
 * 
 */
public class RegisterActivity extends Activity
{

	private HeadNavigation head_navigation;// 头部

	private TextView register_next;// 下一步

	private TextView get_code;// 获取验证码

	private ImageView delete_iv;// 手机号删除图标

	private ImageView eye_iv;// 密码小眼睛图标

	private ImageView phone_iv;// 点击蓝色清除手机号图标

	private EditText phone_et;// 手机号编辑框

	private ImageView password_iv;// 点击蓝色清除密码图标

	private EditText password_et;// 密码编辑框

	private EditText input_code;// 验证码编辑框

	private CheckBox cb;// 选择框
	
	private TextView protocol;//协议框
	
	/**
	 * Reused by the register-success path to launch UserInfoPerfectActivity; the protocol click
	 * builds its own local Intent instead.
	 */
	private Intent intent;
	
	/**
	 * True while the password is shown as plain text; each tap on the eye icon flips it together
	 * with the input type, so the two stay in step.
	 */
	private boolean flag=false;//输入密码可见标志
	
	/**
	 * Holds the activity itself, set when the object is constructed, and is passed to the text
	 * watchers and to BasicAsyncTask.
	 */
	private Context context=this;

	/*
	 * 异步线程返回结果、请求类型
	 */
	private String result = null;

	/**
	 * These two fields carry one reply at a time from serverResult to handleMessage; a later reply
	 * overwrites whatever is still stored.
	 */
	private String type = null;

	/*
	 * 异步线程请求回调函数
	 */
	BasicTaskListeren listeren = new BasicTaskListeren()
	{

		// Receives both the "sverify" and the "register" replies; it only stores them and leaves
		// parsing and view updates to myHandler.
		@Override
		public void serverResult(String result, String type)
		{
			//保存返回的结果和请求的key
			System.out.println("result-222--"+type);
			RegisterActivity.this.result = result;
			RegisterActivity.this.type = type;
			myHandler.sendEmptyMessage(1);
		}

	};

	/*
	 * 更新UI
	 */
	Handler myHandler = new Handler()
	{

		// Created as a field, so it binds to the looper of the thread constructing the activity,
		// normally the main thread, where the Toasts and startActivity calls below can run.
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				try 
				{
					// 解析json串
					JSONObject jsonObject = new JSONObject(result);
					String msgg = jsonObject.getString("msg");
					// Checks the "msg" status in a fixed order: no network, server error, success,
					// then the listed codes, with any other value shown as a generic retry toast.
					if (msgg.equals(Constant.NO_NET)) 
					{
						Toast.makeText(RegisterActivity.this, "当前无网络", 500).show();
					}else if (msgg.equals(Constant.SERVER_ERROR))
					{
						Toast.makeText(RegisterActivity.this, "服务器异常", 500).show();
					}else if (msgg.equals(Constant.SUCCESS)) 
					{
						// The type tag tells which request this reply belongs to; a success for
						// any other tag shows nothing.
						if (type.equals("register"))// 注册
						{
							Toast.makeText(RegisterActivity.this, "注册成功", 500).show();
							String data = jsonObject.getString("data");
							// 解析data
							JSONObject object = new JSONObject(data);
							// 存储用户信息
							SharedPreferences preferences = getSharedPreferences("user_info", MODE_PRIVATE);
							// Saves the fields from "data"; if any key is missing, getString
							// throws before commit, so nothing is saved and the catch below shows
							// the retry toast.
							SharedPreferences.Editor editor = preferences.edit();
							editor.putString("uid", object.getString("uid"));
							editor.putString("username", object.getString("username"));
							editor.putString("role", object.getString("role"));// 角色信息
							editor.putString("telphone", object.getString("telphone"));// 手机号
							editor.putString("token", object.getString("token"));// 标识
							// The password is read from the edit field when the reply arrives
							// rather than taken from the request parameters.
							editor.putString("pwd", password_et.getText().toString().trim());// 密码
							// commit writes synchronously, so UserInfoPerfectActivity, which reads
							// uid and token from this same file, finds them when it starts.
							editor.commit();
							// 跳转
							intent = new Intent();
							intent.setClass(RegisterActivity.this, UserInfoPerfectActivity.class);
							// Request code 1; onActivityResult below looks only at the result
							// code.
							startActivityForResult(intent, 1);
						}else if (type.equals("sverify")) 
						{
							Toast.makeText(RegisterActivity.this, "获取验证码成功请稍后", 500).show();
						}
					}else if (msgg.equals("106")) 
					{
						Toast.makeText(RegisterActivity.this, "请提供正确手机号", 500).show();
					}else if (msgg.equals(Constant.FAIL)) //注册或获取验证码失败
					{
						if (type.equals("register"))// 注册
						{
							Toast.makeText(RegisterActivity.this, "注册失败请重试", 500).show();
						}else if (type.equals("sverify")) 
						{
							Toast.makeText(RegisterActivity.this, "获取验证码失败请重试", 500).show();
						}
					}
					else if (msgg.equals("112")) //注册失败
					{
						Toast.makeText(RegisterActivity.this, "该手机已经注册", 500).show();
					}else if (msgg.equals("107")) 
					{
						Toast.makeText(RegisterActivity.this, "验证码错误", 500).show();
					}else 
					{
						Toast.makeText(RegisterActivity.this, "失败请重试", 500).show();
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
					// Also reached when the reply is not valid JSON or has no "msg" key.
					Toast.makeText(RegisterActivity.this, "失败请重试", 500).show();
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 去除标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Runs after requestWindowFeature, because Android refuses window features once content
		// has been set.
		setContentView(R.layout.register);
		initView();
		// Must follow initView, because every listener attached there uses the views it looked up.
		listeren();
	}

	public void initView()
	{
		head_navigation = (HeadNavigation) findViewById(R.id.register_head_navigation);
		head_navigation.setBackImageResource(R.drawable.back);
		head_navigation.setText("注册");
		register_next = (TextView) findViewById(R.id.register_next);
		get_code = (TextView) findViewById(R.id.register_get_code);
		delete_iv = (ImageView) findViewById(R.id.register_delete_iv);
		eye_iv = (ImageView) findViewById(R.id.register_eye_iv);
		phone_iv = (ImageView) findViewById(R.id.register_phone_iv);
		phone_et = (EditText) findViewById(R.id.register_phone_et);
		password_iv = (ImageView) findViewById(R.id.register_password_iv);
		password_et = (EditText) findViewById(R.id.register_password_et);
		// 添加编辑框文字改变监听
		phone_et.addTextChangedListener(new EditChangedListener(context, phone_iv, "phone_iv"));
		password_et.addTextChangedListener(new EditChangedListener(context, password_iv, "password_iv"));
		input_code = (EditText) findViewById(R.id.register_input_code);
		cb = (CheckBox) findViewById(R.id.checkBox1);
		//协议
		protocol=(TextView) findViewById(R.id.textView1);
	}

	private void listeren()
	{
		//返回
		head_navigation.getBack().setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					finish();
					break;
				default:
					break;
				}
				// Returning true consumes the gesture, so the view keeps receiving events through
				// ACTION_UP.
				return true;
			}
		});
		
		// 选择框
		cb.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// The next button is usable only while the agreement box is ticked; its state
				// before the first change comes from the layout.
				if (isChecked)
				{
					register_next.setEnabled(true);
				} else
				{
					register_next.setEnabled(false);
				}
			}
		});
		//点击协议
		protocol.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(RegisterActivity.this,Protocol.class);
				startActivity(intent);
			}
		});
		// 获取验证码
		get_code.setOnTouchListener(new OnTouchListener()
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction()) 
				{
				case MotionEvent.ACTION_DOWN:
					get_code.setBackgroundResource(R.drawable.login_press);
					break;
				// The click action runs on finger-up; the background is reset first so the button
				// looks released even when validation fails.
				case MotionEvent.ACTION_UP:
					{
						get_code.setBackgroundResource(R.drawable.login_no);
						String url=Constant.url+"/privilege/sverify";
						List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
						String phone=phone_et.getText().toString().trim();
						// Same phone rule as getRegisterState: exactly 11 characters after
						// trimming and numeric per Util.isNumeric, so "123 4567 8901" (13
						// characters with inner spaces) is rejected while "12345678901" goes on.
						if (phone==null||phone.length()!=11||!Util.isNumeric(phone)) 
						{
							Toast.makeText(RegisterActivity.this, "请输入有效手机号码", 500).show();
						}else
						{
							//添加请求参数
							params.add(new BasicNameValuePair("mobile", phone));
							params.add(new BasicNameValuePair("type", "1"));
							params.add(new BasicNameValuePair("role", "2"));
							// 异步请求
							BasicAsyncTask asyTask=new BasicAsyncTask(context, url, params, listeren , "sverify");
							asyTask.execute();
						}
					}
					break;
				default:
					break;
				}
				return true;
			}
		});
		// 点击注册下一步
		register_next.setOnTouchListener(new OnTouchListener()
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction()) 
				{
				case MotionEvent.ACTION_DOWN:
					register_next.setBackgroundResource(R.drawable.login_press);
					break;
				case MotionEvent.ACTION_UP:
					{
						String phone=phone_et.getText().toString().trim();
						String password=password_et.getText().toString().trim();
						String code=input_code.getText().toString().trim();
						// Fields are read before any validation; getRegisterState decides whether
						// a request is sent.
						register_next.setBackgroundResource(R.drawable.login_no);
						// 注册
						getRegisterState(phone,password,code);
					}
					break;
				default:
					break;
				}
				return true;
			}
		});
		//删除手机号
		delete_iv.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					delete_iv.setBackgroundResource(R.drawable.delete_press);
					break;
				case MotionEvent.ACTION_UP:
					delete_iv.setBackgroundResource(R.drawable.delete);
					// Clears only the phone field; the password and code stay as typed.
					phone_et.setText("");
					break;
				default:
					break;
				}
				return true;
			}
		});
		//输入密码的眼睛
		eye_iv.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					eye_iv.setBackgroundResource(R.drawable.eye_press);
					break;
				case MotionEvent.ACTION_UP:
					eye_iv.setBackgroundResource(R.drawable.eye);
					// TYPE_CLASS_TEXT is kept in both branches so the keyboard stays a text
					// keyboard; only the variation switches between masked and visible.
					if (flag) 
					{
						flag=false;
						password_et.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
					}else
					{
						flag=true;
						password_et.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD|InputType.TYPE_CLASS_TEXT);
					}
					break;
				default:
					break;
				}
				return true;
			}
		});
	}
	
	
	
	
	/**
	 * 注册
	 */
	private void getRegisterState(String phone,String password,String code) 
	{
		// 手机号
		if (phone==null||phone.length()!=11||!Util.isNumeric(phone)) 
		{
			// Validation stops at the first failed check, in the order phone, password, code, and
			// shows one toast for it; a request goes out only when all three pass.
			Toast.makeText(RegisterActivity.this, "请输入有效手机号码", 500).show();
		}else
		{
			//密码
			if (password==null||password.equals("")) 
			{
				Toast.makeText(RegisterActivity.this, "密码不能为空", 500).show();
			}else if (password.length()<6||password.length()>16) //密码长度
			{
				// Length counts trimmed characters, so "abc12" (5) is rejected, 6 through 16 pass
				// and 17 is rejected.
				Toast.makeText(RegisterActivity.this, "密码必须为6-16位", 500).show();
			}else
			{
				//验证码
				if (code==null||code.equals("")) 
				{
					Toast.makeText(RegisterActivity.this, "验证码不能为空", 500).show();
				}else
				{
					//验证通过，发送请求
					String url=Constant.url+"/privilege/register";
					// The "register" tag below routes the reply to the success branch that stores
					// the user and opens UserInfoPerfectActivity.
					List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("mobile", phone));
					params.add(new BasicNameValuePair("pwd", password));
					params.add(new BasicNameValuePair("verif", code));
					params.add(new BasicNameValuePair("role", "2"));
					//启用异步线程
					BasicAsyncTask asyTask=new BasicAsyncTask(context, url, params, listeren, "register");
					asyTask.execute();
				}
			}
		}
	};

	/*
	 * 页面返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode only: UserInfoPerfectActivity sets 1 when the user submits
		// successfully or skips, and this screen forwards that 1 to whoever started it before
		// closing.
		switch (resultCode)
		{
		case 1:
			setResult(1);
			finish();
			break;
		default:
			break;
		}
	}

}
