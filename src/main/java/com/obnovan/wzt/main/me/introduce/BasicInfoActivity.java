/*
 * Loads the signed-in user's profile from the doctor getinfo endpoint when the screen opens, fills
 * the form with it, and posts the edited fields to updateInfo when the header's right text is
 * tapped. Both requests read uid and token from the "user_info" preferences and send their reply
 * to one BasicTaskListeren. That listener stores the raw text and the type tag in fields and posts
 * message 1 to myHandler, which parses the JSON according to the tag. The birthday picker writes
 * its date straight into the form, and the sex dialog's choice arrives as message 2.
 */
package com.obnovan.wzt.main.me.introduce;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obnovan.wzt.R;
import com.obnovan.wzt.callback.SingleListeren;
import com.obnovan.wzt.custom.view.HeadNavigation;
import com.obnovan.wzt.custom.view.SingleDialog;
import com.obnovan.wzt.http.BasicAsyncTask;
import com.obnovan.wzt.http.BasicTaskListeren;
import com.obnovan.wzt.tool.Constant;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BasicInfoActivity extends Activity {

	private HeadNavigation head_navigation;
	private TextView basic_info_birthday;
	/**
	 * Holds the chosen birthday. It starts at the current date, so the first picker opens on today
	 * and later pickers reopen on the last chosen day.
	 */
	private Calendar cal = Calendar.getInstance();

	private TextView sex_tv;
	private EditText real_name_et;
	private EditText mobile_et;
	private EditText region_et;
	private EditText hospital_et;
	private EditText major_et;
	private EditText title_et;
	private Context context = this;
	/**
	 * result and typeBack are written by listeren and read by myHandler for message 1.
	 */
	private String result;
	private String typeBack;
	/**
	 * content and index are written by sinListeren before message 2 is sent.
	 */
	private String content;
	private String index;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.basic_info);
		// initView must run first because listeren and action both use the view fields it assigns,
		// and the reply to action fills those views.
		initView();
		listeren();
		action();
	}

	/**
	 * Asks for the record whose id is the stored uid, so the caller reads its own profile. The tag
	 * "getinfo" selects the parsing branch in myHandler.
	 */
	private void action(){
		String url = Constant.url + "/doctor/getinfo";
		SharedPreferences user = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// With nothing stored, uid and token stay null and are put into the request as null
		// values.
		String uid = user.getString("uid", null);
		String token = user.getString("token", null);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("token",token));
		params.add(new BasicNameValuePair("id", uid));
		BasicAsyncTask asyTask = new BasicAsyncTask(context, url, params, listeren, "getinfo");
		asyTask.execute();
	}
	public void initView() {
		head_navigation = (HeadNavigation) findViewById(R.id.basic_head_navigation);
		head_navigation.setBackImageResource(R.drawable.back);
		head_navigation.setText("基本信息");
		basic_info_birthday = (TextView) findViewById(R.id.basic_info_born_time_tv);

		head_navigation.setRightText("保存");

		real_name_et = (EditText) findViewById(R.id.basic_info_real_name_et);
		sex_tv = (TextView) findViewById(R.id.basic_info_sex_tv);
		mobile_et = (EditText) findViewById(R.id.basic_info_mobile_et);
		region_et = (EditText) findViewById(R.id.basic_info_region_et);
		hospital_et = (EditText) findViewById(R.id.basic_info_hospital_et);
		major_et = (EditText) findViewById(R.id.basic_info_major_et);
		title_et = (EditText) findViewById(R.id.basic_info_title_et);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	private void listeren(){
		head_navigation.getBack().setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The activity finishes only on ACTION_UP. Returning true claims the gesture from
				// ACTION_DOWN onward, which is what lets the UP event arrive here.
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					finish();
					break;
				}
				return true;
			}
		});

		basic_info_birthday.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// 显示出日历
					DatePickerDialog dl = new DatePickerDialog(
							BasicInfoActivity.this, dateListener,
							cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
							cal.get(Calendar.DATE));
					dl.show();
					break;
				}
				return true;
			}
		});

		head_navigation.getRightText().setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_UP:
					saveInfo();
					break;
				}
				return true;
			}
		});
		
		sex_tv.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_UP:
					// The dialog is given sinListeren and the key "sex", and the chosen value
					// comes back through selectResult.
					SingleDialog singe = new SingleDialog(context, sinListeren, "sex");
					break;
				}
				return true;
			}
		});
	}
	/**
	 * Sends the trimmed text of each field with uid and token under the tag "updateInfo". Empty
	 * fields are sent as empty strings and nothing is validated first.
	 */
	protected void saveInfo() {
		String real_name = real_name_et.getText().toString().trim();
		String sex = sex_tv.getText().toString().trim();
		String birthday = basic_info_birthday.getText().toString().trim();
		String mobile = mobile_et.getText().toString().trim();
		String region = region_et.getText().toString().trim();
		String hospital = hospital_et.getText().toString().trim();
		String major = major_et.getText().toString().trim();
		String title = title_et.getText().toString().trim();
		
		SharedPreferences user = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		String uid = user.getString("uid", null);
		String token = user.getString("token", null);
		String url = Constant.url + "/doctor/updateInfo";
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("real_name", real_name));
		params.add(new BasicNameValuePair("hospital", hospital));
		params.add(new BasicNameValuePair("major", major));
		params.add(new BasicNameValuePair("title", title));
		params.add(new BasicNameValuePair("born_time", birthday));
		params.add(new BasicNameValuePair("sex", sex));
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("region", region));
		params.add(new BasicNameValuePair("token", token));
		BasicAsyncTask asyTask = new BasicAsyncTask(context, url, params, listeren, "updateInfo");
		asyTask.execute();
	}

	/**
	 * monthOfYear is zero-based. For example, picking 3 March 1985 arrives as (1985, 2, 3), is
	 * stored in cal, and is shown as "1985-03-03" because the MM pattern prints one-based months.
	 */
	private OnDateSetListener dateListener = new OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, monthOfYear);
			cal.set(Calendar.DATE, dayOfMonth);
			System.out.println("" + year + "," + monthOfYear + ","
					+ dayOfMonth);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			basic_info_birthday.setText(""
					+ sdf.format(cal.getTime()));
		}
	};

	BasicTaskListeren listeren = new BasicTaskListeren() {

		@Override
		public void serverResult(String str, String type) {
			// The reply is only stored here and handed to myHandler, so all view updates happen
			// inside handleMessage.
			result = str;
			typeBack = type;
			System.out.println("result-----"+result);
			myHandler.sendEmptyMessage(1);
		}
	};
	SingleListeren sinListeren = new SingleListeren() {
		
		@Override
		public void selectResult(String con, String ind) {
			System.out.println("str----"+ind+"  content"+con);
			// Only a selection with a non-null index changes the sex text, and content is the text
			// that gets shown.
			if(ind != null){
			content = con;
			index = ind;
			myHandler.sendEmptyMessage(2);
			}
		}
	};
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, which is
	 * the main thread, so handleMessage can touch views.
	 */
	Handler myHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				// On success, "data" is read as a string and parsed again as an object. All eight
				// getString calls happen before any setText, so if any key is missing a
				// JSONException is thrown and the form stays unchanged.
				if(typeBack.equals("getinfo")){
					JSONObject jsobj;
					JSONObject jsd;
					try {
						jsobj = new JSONObject(result);
						String resultMsg = jsobj.getString("msg");
						if(resultMsg.equals(Constant.SUCCESS)){
						String data = jsobj.getString("data");
						jsd = new JSONObject(data);
						String real_name = jsd.getString("real_name");
						String sex = jsd.getString("sex");
						String born_time = jsd.getString("born_time");
						String mobile = jsd.getString("mobile");
						String region = jsd.getString("region");
						String hospital = jsd.getString("hospital");
						String major = jsd.getString("major");
						String title = jsd.getString("title");
						
						real_name_et.setText(real_name);
						sex_tv.setText(sex);
						basic_info_birthday.setText(born_time);
						mobile_et.setText(mobile);
						region_et.setText(region);
						hospital_et.setText(hospital);
						major_et.setText(major);
						title_et.setText(title);
						
						}else{
							Toast.makeText(BasicInfoActivity.this, "获取个人信息失败", 500).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// This branch only shows a toast and leaves the entered form content as it is.
				if(typeBack.equals("updateInfo")){
					try {
						JSONObject jobj = new JSONObject(result);
						String resultMsg = jobj.getString("msg");
						if(resultMsg.equals(Constant.SUCCESS)){
							Toast.makeText(BasicInfoActivity.this, "保存成功", 500).show();
						}else{
							Toast.makeText(BasicInfoActivity.this, "保存失败请重试", 500).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 2:
				sex_tv.setText(content);
				break;
			}
		}
		
	};
}
