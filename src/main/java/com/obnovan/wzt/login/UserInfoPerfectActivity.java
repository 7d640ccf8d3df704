/*
 * Collects a new user's name, hospital, department and title after sign-up and posts them to the
 * doctor info endpoint, together with the uid and token that RegisterActivity stored in the
 * "user_info" preferences. The reply goes through the listener fields to myHandler, which shows a
 * toast for each status. A successful submit and the header's skip text leave the same way: result
 * code 1, MainActivity started, this screen finished.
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

/**
 * 用户注册成功后，完善用户信息
 *
 */
public class UserInfoPerfectActivity extends Activity
{
	
	private TextView perfect_submit;//完善资料
	
	private EditText perfect_name;//姓名
	
	private EditText perfect_hospital;//医院
	
	private EditText perfect_department;//科室
	
	private EditText perfect_title;//职称
	
	private HeadNavigation head_navigation;//头部导航
	
	private Intent intent;
	
	/**
	 * The activity itself, used as the BasicAsyncTask context.
	 */
	private Context context=this;
	
	/**
	 * Written by serverResult and read by handleMessage; only the latest reply is held.
	 */
	private String result,type;
	
	BasicTaskListeren listeren=new BasicTaskListeren() {
		
		// Only the "setInfo" request uses this listener, so handleMessage does not branch on type.
		@Override
		public void serverResult(String result, String type) {
			System.out.println("result-222--"+result);
			UserInfoPerfectActivity.this.result=result;
			UserInfoPerfectActivity.this.type=type;
			myHandler.sendEmptyMessage(1);
		}
	};
	
	/**
	 * Bound to the constructing thread's looper, normally the main thread, so the toasts and
	 * navigation in handleMessage run there.
	 */
	Handler myHandler=new Handler() 
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
		   {
		   	case 1:
		   		try {
					//解析返回串
		   			String msgg=new JSONObject(result).getString("msg");
		   			// Success is checked first, then the listed codes; anything unmatched falls
		   			// back to the same failure toast as Constant.FAIL.
		   			if (msgg.equals(Constant.SUCCESS))
		   			{
						Toast.makeText(UserInfoPerfectActivity.this, "完善信息成功", 500).show();
						// Result 1 makes RegisterActivity finish as well, so neither sign-up
						// screen stays behind MainActivity.
						setResult(1);
						intent=new Intent();
						intent.setClass(UserInfoPerfectActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
					}else if (msgg.equals(Constant.FAIL)) 
					{
						Toast.makeText(UserInfoPerfectActivity.this, "完善信息失败", 500).show();
					}else if (msgg.equals("101")) 
					{
						Toast.makeText(UserInfoPerfectActivity.this, "参数不完整", 500).show();
					}else if (msgg.equals("104")) 
					{
						Toast.makeText(UserInfoPerfectActivity.this, "用户尚未注册", 500).show();
					}else if (msgg.equals(Constant.NO_NET)) 
					{
						Toast.makeText(UserInfoPerfectActivity.this, "当前无网络", 500).show();
					}else if (msgg.equals(Constant.SERVER_ERROR))
					{
						Toast.makeText(UserInfoPerfectActivity.this, "服务器异常", 500).show();
					}else 
					{
						Toast.makeText(UserInfoPerfectActivity.this, "完善信息失败", 500).show();
					}
				} catch (JSONException e) {
					// A reply that is not JSON or has no "msg" key is only logged; no toast is
					// shown.
					e.printStackTrace();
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
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题
		// Set after requestWindowFeature, which Android refuses once content exists.
		setContentView(R.layout.user_info_perfect);
		initView();
		listeren();
		
	}
	
	public void initView() 
	{
		head_navigation=(HeadNavigation) findViewById(R.id.user_info_head_navigation);
		head_navigation.setBackImageResource(R.drawable.back);
		head_navigation.setText("资料完善");
		// The right-hand text acts as the skip control wired up in listeren.
		head_navigation.setRightText("跳过");
		//完善按钮
		perfect_submit=(TextView) findViewById(R.id.user_perfect_submit);
		//个人资料信息
		perfect_name=(EditText) findViewById(R.id.user_perfect_name);
		perfect_hospital=(EditText) findViewById(R.id.user_perfect_hospital);
		perfect_department=(EditText) findViewById(R.id.user_perfect_department);
		perfect_title=(EditText) findViewById(R.id.user_perfect_title);
	}
	
	/**
	 * Call after initView; each listener here uses the header and submit views found there.
	 */
	public void listeren() {
		//返回按钮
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
		
		
		head_navigation.getRightText().setOnTouchListener(new OnTouchListener()
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					{
						// Skip leaves without any request, giving the same result code 1 as a
						// successful submit, so RegisterActivity closes too.
						setResult(1);
						intent=new Intent();
						intent.setClass(UserInfoPerfectActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
					}
					break;

				default:
					break;
				}
				return true;
			}
		});
		
		
		//完善资料
		perfect_submit.setOnTouchListener(new OnTouchListener()
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction()) {
					
					// Down swaps in the pressed background; up restores it and submits, and
					// returning true keeps the up event coming.
					case MotionEvent.ACTION_DOWN:
						perfect_submit.setBackgroundResource(R.drawable.login_press);
						break;
					case MotionEvent.ACTION_UP:
						{
							perfect_submit.setBackgroundResource(R.drawable.login_no);
							// 取出编辑框输入内容
							String name=perfect_name.getText().toString().trim();
							// The department field is sent under the key "major".
							String hospital=perfect_hospital.getText().toString().trim();
							String major=perfect_department.getText().toString().trim();
							String title=perfect_title.getText().toString().trim();
							//提交完成
							String url=Constant.url+"/doctor/setInfo";
							// All four trimmed fields must be non-empty; a field holding only
							// spaces trims to "" and fails.
							if (name==null||name.equals("")||hospital==null||hospital.equals("")
									||major==null||major.equals("")||title==null||title.equals("")) 
							{
								Toast.makeText(UserInfoPerfectActivity.this, "请完善所有信息", 500).show();
							}else
							{
								// 配置请求
								List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
								//取出用户信息
								SharedPreferences sharedPreferences=getSharedPreferences("user_info", MODE_PRIVATE);
								// Values saved by RegisterActivity after a successful register; if
								// they are absent, the default null is what goes into the
								// parameters.
								String uid=sharedPreferences.getString("uid", null);
								String token=sharedPreferences.getString("token", null);
								//添加到params
								params.add(new BasicNameValuePair("uid", uid));
								params.add(new BasicNameValuePair("name", name));
								params.add(new BasicNameValuePair("hospital", hospital));
								params.add(new BasicNameValuePair("title", title));
								params.add(new BasicNameValuePair("major", major));
								params.add(new BasicNameValuePair("token", token));
								//开启异步线程
								BasicAsyncTask asyTask=new BasicAsyncTask(context, url, params, listeren, "setInfo");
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
		
	}

}
