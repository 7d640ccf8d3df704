/*
 * Lets the user set a new password. The two entries are checked on the device, then sent with the
 * uid and token saved in user_info to the updatePassword endpoint through BasicAsyncTask. listeren
 * stores the raw reply in result and posts message 1 to myHandler. On the SUCCESS code myHandler
 * saves the new password, sets result code 1, finishes and opens MainActivity; any other reply or
 * a parse error shows a failure toast.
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
import android.widget.TextView;
import android.widget.Toast;

import com.obnovan.wzt.R;
import com.obnovan.wzt.custom.view.HeadNavigation;
import com.obnovan.wzt.http.BasicAsyncTask;
import com.obnovan.wzt.http.BasicTaskListeren;
import com.obnovan.wzt.main.tabhost.MainActivity;
import com.obnovan.wzt.tool.Constant;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PasswordResetActivity extends Activity{
	
	private HeadNavigation head_navigation;
	
	private EditText reset_password;
	
	/**
	 * Confirmation entry; after trimming it must equal reset_password exactly.
	 */
	private EditText reset_password_age;
	
	private TextView reset_next;
	
	private Context context = PasswordResetActivity.this;
	
	private String result;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		setContentView(R.layout.password_reset);
		this.initView();
		this.listeren();
	}
	
	public void initView() {
		head_navigation = (HeadNavigation) this.findViewById(R.id.password_reset_head_navigation);
		head_navigation.setBackImageResource(R.drawable.back);
		head_navigation.setText("忘记密码");
		
		reset_next = (TextView) this.findViewById(R.id.password_reset_next);
		reset_password = (EditText) this.findViewById(R.id.password_reset_password);
		reset_password_age = (EditText) this.findViewById(R.id.password_reset_password_age);
	}
	
	/**
	 * Both listeners consume the whole gesture and act on ACTION_UP; the back arrow finishes
	 * without setting a result.
	 */
	public void listeren() {
		// 监听头部Navigation返回键导航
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
				return true;
			}
		});
		
		// 监听大Button下一步按钮
		reset_next.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					reset_next.setBackgroundResource(R.drawable.login_press);
					break;
				case MotionEvent.ACTION_UP:
					reset_next.setBackgroundResource(R.drawable.login_no);
					submitPassword();
					break;
				default:
					break;
				}
				return true;
			}
		});
	}
	
	
	/**
	 * 提交网络请求
	 */
	protected void submitPassword() {
		// 得到输入框的文字
		String password = reset_password.getText().toString().trim();
		String password_age = reset_password_age.getText().toString().trim();
		
		SharedPreferences sharedPreferences = this.getSharedPreferences(
				"user_info", Activity.MODE_PRIVATE);
		
		String uid =sharedPreferences.getString("uid", null);
		String token=sharedPreferences.getString("token", null);
		
		// The length rule is applied to the first entry only, and the second is then compared with
		// it. Example: "abc" and "abd" give the length toast, not the mismatch toast.
		if (password != null && password.length() >= 6 && password.length() <= 16) {// 验证密码
			
			if(!password_age.equals(password)){
				Toast.makeText(this, "两次输入密码必须一致", 500).show();
			}
			else{
				String URL = Constant.url + "/privilege/updatePassword";
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(); //创建参数数组
				
				
				// uid and token come from preferences with null as the default and are added here
				// without a check.
				params.add(new BasicNameValuePair("uid", uid));
				params.add(new BasicNameValuePair("role", "2"));
				params.add(new BasicNameValuePair("token", token));
				params.add(new BasicNameValuePair("pwd",password));
				params.add(new BasicNameValuePair("repwd", password_age));
						
				// The "sverify" tag is passed, but listeren ignores the type, so every reply goes
				// to message 1.
				BasicAsyncTask asyTask = new BasicAsyncTask(context,URL,params,listeren,"sverify");// 启动线程
				asyTask.execute();
				
				
			}
		}else{
			Toast.makeText(this, "密码必须为6-16位", 500).show();	
		}
	}
	

	
	/**
	 * 网络请求回调监听器
	 */

	BasicTaskListeren listeren = new BasicTaskListeren() {

		@Override
		public void serverResult(String result, String type) {
			PasswordResetActivity.this.result = result;
			
			myHandler.sendEmptyMessage(1);
		}
	};
	

	/**
	 * Only message 1 is handled; any other what value passes through the switch with no effect.
	 */
	Handler myHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					// 解析返回结果
					JSONObject jsonObject = new JSONObject(result); 
					String msgg = jsonObject.getString("msg");
				if (msgg.equals(Constant.SUCCESS)) {
					Toast.makeText(PasswordResetActivity.this, "更改密码成功", 500).show();	
					
					SharedPreferences sharedPreferences = PasswordResetActivity.this
							.getSharedPreferences("user_info",
									Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences
							.edit();
					
					// Stores the trimmed first entry as read from the field when the reply
					// arrives.
					editor.putString("pwd",
							reset_password.getText().toString().trim());

					editor.commit(); 
					// setResult is called before finish so the caller receives it; code 1 is the
					// value LoginActivity's onActivityResult closes itself on.
					PasswordResetActivity.this.setResult(1);
					finish();
					// MainActivity still starts after finish(), because finish only schedules the
					// teardown.
					Intent intent = new Intent(PasswordResetActivity.this, MainActivity.class);
					startActivity(intent);
					
				} else{
					Toast.makeText(PasswordResetActivity.this, "更改密码失败", 500).show();	
				}
				} catch (JSONException e) {
					//返回失败
					e.printStackTrace();
					Toast.makeText(PasswordResetActivity.this, "更改密码失败", 500).show();
				}
				break;
			}
		}
		
	};

}
