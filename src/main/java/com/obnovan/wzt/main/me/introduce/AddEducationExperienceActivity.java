/*
 * Shows a form for adding or editing one work or education entry and sends it to the server.
 * onCreate reads the "where" and "type" extras, plus a serialized EducationModel when type is
 * "list". initView relabels the fields for work or education and fills them from that model when
 * editing. The two date views share one picker listener, and timeFlag decides which view it writes
 * to. On save, the screen picks one of four endpoints, sends the fields with uid and token through
 * BasicAsyncTask, and routes the reply through listeren to myHandler, which shows a toast for the
 * reply's "msg" code.
 */
package com.obnovan.wzt.main.me.introduce;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obnovan.wzt.R;
import com.obnovan.wzt.custom.view.HeadNavigation;
import com.obnovan.wzt.http.BasicAsyncTask;
import com.obnovan.wzt.http.BasicTaskListeren;
import com.obnovan.wzt.main.me.model.EducationModel;
import com.obnovan.wzt.tool.Constant;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AddEducationExperienceActivity extends Activity {
	private Intent intent;
	private HeadNavigation head_navigation;
	/**
	 * Compared with "work" and "education" in initView; on save, any value other than "work" goes
	 * to the education endpoints.
	 */
	private String where;//要添加的内容
	private EditText school_et;
	private EditText specialty_et;
	private EditText education_et;
	/**
	 * Start-date view, filled by the date picker when timeFlag is "start", or from the model when
	 * editing.
	 */
	private TextView time_tv;
	
	/**
	 * End-date view, filled by the date picker for any other timeFlag, or from the model when
	 * editing.
	 */
	private TextView time_finsh_tv;
	
	/**
	 * Field labels whose text initView sets from where, so the same three EditTexts hold work
	 * unit, post and department, or school, major and degree.
	 */
	private TextView add_education_tv01;
	private TextView add_education_tv02;
	private TextView add_education_tv03;
	private TextView add_education_tv04;
	private TextView add_education_tv05;
	
	private ArrayList<EducationModel> list = new ArrayList<EducationModel>();
	/**
	 * "add" for a new entry, "list" for editing the entry passed as model; the save handler treats
	 * any value other than "add" as an edit.
	 */
	private String type;
	/**
	 * Starts as an empty instance and is replaced by the "model" extra when type is "list"; its id
	 * is sent with every edit request.
	 */
	private EducationModel model = new EducationModel();
	private Context context = this;
	/**
	 * result and typeBakck are written by serverResult before the message is posted and read by
	 * myHandler afterwards.
	 */
	private String result;
	private String typeBakck;
	/**
	 * Copies the reply into fields and posts message 1, so the toasts and finish run on
	 * myHandler's thread rather than on the thread that calls serverResult.
	 */
	BasicTaskListeren listeren = new BasicTaskListeren() {
		
		@Override
		public void serverResult(String result, String type) {
			AddEducationExperienceActivity.this.result = result;
			AddEducationExperienceActivity.this.typeBakck = type;
			System.out.println("result----"+AddEducationExperienceActivity.this.result);
			myHandler.sendEmptyMessage(1);
		}
	};
	/**
	 * Created during the activity's field initialisation, so it handles messages on the thread
	 * that constructs the activity.
	 */
	Handler myHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					// If the reply is not JSON or lacks "msg", JSONException is thrown and only
					// printed, so no toast appears and the form stays open.
					String msgg = new JSONObject(result).getString("msg");
					if (msgg.equals(Constant.NO_NET)) {
						Toast.makeText(AddEducationExperienceActivity.this, "当前无网络", 500).show();
					}else 
						if (msgg.equals(Constant.SERVER_ERROR)) {
						Toast.makeText(AddEducationExperienceActivity.this, "服务器异常", 500).show();
					}else 
						if (msgg.equals(Constant.SUCCESS)) {
						Toast.makeText(AddEducationExperienceActivity.this, "提交成功", 500).show();
						// Only the success code closes the screen; every other code leaves the
						// form open so the user can correct it and save again.
						finish();
					}else 
						if (msgg.equals("20612")) {
						Toast.makeText(AddEducationExperienceActivity.this, "添加失败,信息不完整", 500).show();
					}else 
						if (msgg.equals("104")) {
						Toast.makeText(AddEducationExperienceActivity.this, "添加失败", 500).show();
					}else 
						if (msgg.equals("20201")) {
						Toast.makeText(AddEducationExperienceActivity.this, "就读起始时间不合法", 500).show();
					}else 
						if (msgg.equals("20202")) {
						Toast.makeText(AddEducationExperienceActivity.this, "就读结束时间不合法", 500).show();
					}else 
						if (msgg.equals("20203")) {
						Toast.makeText(AddEducationExperienceActivity.this, "就读结束时间必须大于开始时间", 500).show();
					}else 
						if (msgg.equals("20204")) {
						Toast.makeText(AddEducationExperienceActivity.this, "就读学校不合法", 500).show();
					}else {
						Toast.makeText(AddEducationExperienceActivity.this, "失败请重试", 500).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				;break;

			}
		};
	};
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // no title bar
		setContentView(R.layout.add_education_experience);
		// Both extras must be present, because type and where are dereferenced with equals here
		// and in initView.
		intent = this.getIntent();
		where = intent.getStringExtra("where");
		type = intent.getStringExtra("type");
		System.out.println("type----"+type+"   where---"+where);
		if (type.equals("add")) {
			
		}else 
			if (type.equals("list")) {
				model = (EducationModel) intent.getSerializableExtra("model");
				System.out.println(model.getTime()+"  "+type);
			}
		// initView must run before listeren, which attaches touch handlers to the views that
		// initView looks up.
		initView();
		listeren();
	}
	 
	private void initView() {
		head_navigation = (HeadNavigation) findViewById(R.id.add_education_exper_head_navigation);
		head_navigation.setBackImageResource(R.drawable.back);
		school_et = (EditText) findViewById(R.id.education_school_et);
		specialty_et = (EditText) findViewById(R.id.education_specialty_et);
		education_et = (EditText) findViewById(R.id.education_education_et);
		time_tv = (TextView) findViewById(R.id.education_time_tv);
		time_finsh_tv = (TextView) findViewById(R.id.add_education_time_finsh_tv);
		add_education_tv01 = (TextView) findViewById(R.id.add_education_tv01);
		add_education_tv02 = (TextView) findViewById(R.id.add_education_tv02);
		add_education_tv03 = (TextView) findViewById(R.id.add_education_tv03);
		add_education_tv04 = (TextView) findViewById(R.id.add_education_tv04);
		add_education_tv05 = (TextView) findViewById(R.id.add_education_tv05);
		if (where.equals("work")) {
			head_navigation.setText("添加工作经历");
			add_education_tv01.setText("工作单位");
			add_education_tv02.setText("工作岗位");
			add_education_tv03.setText("工作科室");
			add_education_tv04.setText("开始时间");
			add_education_tv05.setText("结束时间");
		}else 
			if (where.equals("education")) {
				head_navigation.setText("添加教育经历");
				add_education_tv01.setText("就读学校");
				add_education_tv02.setText("就读专业");
				add_education_tv03.setText("获得学历");
				add_education_tv04.setText("开始时间");
				add_education_tv05.setText("结束时间");
			}
		if (type.equals("add")) {
			
		}else 
			if (type.equals("list")) {
				// Prefill mapping: school, department and education go into the three EditTexts in
				// that order, matching the order the save handler reads them back.
				school_et.setText(model.getSchool());
				specialty_et.setText(model.getDepartment());
				education_et.setText(model.getEducation());
				time_tv.setText(model.getTime());
				time_finsh_tv.setText(model.getTime_finsh());
			}
		head_navigation.setRightText("保存");
	}
	private void listeren() {
		// Acts only on ACTION_UP, but returns true for every event so the whole gesture is
		// consumed by this view.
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
		if (type.equals("list")) {
			if (type.equals("education")) {
				education_et.setOnTouchListener(new OnTouchListener() {
					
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
			}
			
		}
		time_tv.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// The picker opens at cal's current date, which is today at first and
					// afterwards the last day picked in either picker, because both share cal.
					DatePickerDialog dl = new DatePickerDialog(AddEducationExperienceActivity.this, 
							dateListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 
							cal.get(Calendar.DATE));
					// Set before show so that dateListener writes the chosen date into the start
					// view.
					timeFlag = "start";
					dl.show();
					break;
				default:
					break;
				}
				return true;
			}
		});
		time_finsh_tv.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					DatePickerDialog dl = new DatePickerDialog(AddEducationExperienceActivity.this, 
							dateListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 
							cal.get(Calendar.DATE));
					// Any flag other than "start" sends the chosen date to the end view.
					timeFlag = "finsh";
					dl.show();
					break;
				default:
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
					// The views are looked up again, then each text is trimmed; empty fields are
					// sent as empty strings, and uid and token are null if they were never stored
					// in "user_info".
					school_et = (EditText) findViewById(R.id.education_school_et);
					specialty_et = (EditText) findViewById(R.id.education_specialty_et);
					education_et = (EditText) findViewById(R.id.education_education_et);
					time_tv = (TextView) findViewById(R.id.education_time_tv);
					time_finsh_tv = (TextView) findViewById(R.id.add_education_time_finsh_tv);
					String school = school_et.getText().toString().trim();
					String specialty = specialty_et.getText().toString().trim();
					String education = education_et.getText().toString().trim();
					String time = time_tv.getText().toString().trim();
					String time_finsh = time_finsh_tv.getText().toString().trim();
					SharedPreferences sharedPreferences = getSharedPreferences("user_info",Context.MODE_PRIVATE);
					String uid = sharedPreferences.getString("uid", null);
					String token = sharedPreferences.getString("token", null);
					
					// Routing: type "add" calls addWork or addEducation; any other type calls
					// editWork or editEducation, which also send the model's id.
					if (type.equals("add")) {
						if (where.equals("work")) {
							
							// Work mapping: the first field is sent as workunit, the second as
							// work_post and the third as work_dept; the last constructor argument
							// is the tag passed to the task.
							String url = Constant.url+"/doctor/"+"addWork";
							List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
							params.add(new BasicNameValuePair("uid", uid));
							params.add(new BasicNameValuePair("workunit", school));
							params.add(new BasicNameValuePair("start_time", time));
							params.add(new BasicNameValuePair("end_time", time_finsh));
							params.add(new BasicNameValuePair("work_post", specialty));
							params.add(new BasicNameValuePair("work_dept", education));
							params.add(new BasicNameValuePair("token", token));
							BasicAsyncTask asyTask =
							new BasicAsyncTask(context, url, params, listeren, "addWork");
							asyTask.execute();
							
						}else {
							
							// Education requests also send role "1", and map the fields to school,
							// special and education.
							String url = Constant.url+"/doctor/"+"addEducation";
							List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
							params.add(new BasicNameValuePair("uid", uid));
							params.add(new BasicNameValuePair("role", "1"));
							params.add(new BasicNameValuePair("school", school));
							params.add(new BasicNameValuePair("start_time", time));
							params.add(new BasicNameValuePair("end_time", time_finsh));
							params.add(new BasicNameValuePair("special", specialty));
							params.add(new BasicNameValuePair("education", education));
							params.add(new BasicNameValuePair("token", token));
							BasicAsyncTask asyTask =
							new BasicAsyncTask(context, url, params, listeren, "addEducation");
							asyTask.execute();
							
						}
					}else {
						// Same field mappings as the add requests, plus the id of the entry being
						// edited.
						List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
						if (where.equals("work")) {//编辑工作经历
							String url = Constant.url+"/doctor/"+"editWork";
							params.add(new BasicNameValuePair("uid", uid));
							params.add(new BasicNameValuePair("id", model.getId()));
							params.add(new BasicNameValuePair("workunit", school));
							params.add(new BasicNameValuePair("start_time", time));
							params.add(new BasicNameValuePair("end_time", time_finsh));
							params.add(new BasicNameValuePair("work_post", specialty));
							params.add(new BasicNameValuePair("work_dept", education));
							params.add(new BasicNameValuePair("token", token));
							BasicAsyncTask asyTask =
									new BasicAsyncTask(context, url, params, listeren, "editWork");
									asyTask.execute();
						}else {//编辑教育经历
							String url = Constant.url+"/doctor/"+"editEducation";
							params.add(new BasicNameValuePair("uid", uid));
							params.add(new BasicNameValuePair("role", "1"));
							params.add(new BasicNameValuePair("id", model.getId()));
							params.add(new BasicNameValuePair("school", school));
							params.add(new BasicNameValuePair("start_time", time));
							params.add(new BasicNameValuePair("end_time", time_finsh));
							params.add(new BasicNameValuePair("special", specialty));
							params.add(new BasicNameValuePair("education", education));
							params.add(new BasicNameValuePair("token", token));
							BasicAsyncTask asyTask =
									new BasicAsyncTask(context, url, params, listeren, "editEducation");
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
	/**
	 * Shared by both date pickers and dateListener, so each picker opens on the last chosen day.
	 */
	private Calendar cal = Calendar.getInstance();  
	/**
	 * "start" or "finsh", set by the touched date view just before its picker opens.
	 */
	private String timeFlag;
    /**
     * monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged; the "MM" pattern
     * prints it one higher, so month 0 appears as "01".
     */
    private OnDateSetListener dateListener = new OnDateSetListener() {  
          
        @Override  
        public void onDateSet(DatePicker dp, int year, int monthOfYear,  
                int dayOfMonth) {  
            cal.set(Calendar.YEAR, year);  
            cal.set(Calendar.MONTH, monthOfYear);  
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);  
              
            System.out.println(year+","+monthOfYear+","+dayOfMonth);  
              
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");  
            if (timeFlag.equals("start")) {
            	time_tv.setText(simpleDateFormat.format(cal.getTime())+"");  
			}else {
				time_finsh_tv.setText(simpleDateFormat.format(cal.getTime())+"");  
			}
        }  
    };
}
