/*
 * Shows the signed-in user's education or work entries, chosen by the "where" intent extra, and
 * lets the user select and delete them. On each resume the activity finds its views, wires touch
 * handlers and requests the entries through BasicAsyncTask. The listener stores the raw reply and
 * its type tag in fields and posts message 1, so myHandler parses it and rebuilds the adapter.
 * Manage mode reaches EducationListAdapter through its static SELECT_STATE (400 while selecting,
 * 404 otherwise). The per-item isSelect strings "true"/"false" carry the selection from the bottom
 * bar into submitDelete.
 */
package com.obnovan.wzt.main.me.introduce;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnovan.wzt.R;
import com.obnovan.wzt.custom.view.HeadNavigation;
import com.obnovan.wzt.http.BasicAsyncTask;
import com.obnovan.wzt.http.BasicTaskListeren;
import com.obnovan.wzt.main.me.adapter.EducationListAdapter;
import com.obnovan.wzt.main.me.model.EducationModel;
import com.obnovan.wzt.tool.Constant;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EducationExperienceActivity extends Activity {
	/**
	 * Passed to every BasicAsyncTask and adapter built here.
	 */
	private Context context=this;
	private ListView education_list;
	private EducationListAdapter adapter;
	private HeadNavigation head_navigation;
	private RelativeLayout education_experience_rl;
	private LinearLayout bottom_ll;
	private TextView bottom_select;
	private TextView bottom_delete;
	private TextView bottom_cancel;
	private TextView experience_add;
	/**
	 * The last server reply and the tag given to its BasicAsyncTask; listeren writes both and
	 * myHandler reads them when it handles message 1.
	 */
	private String result;
	private String typeBack;
	/**
	 * "education" or "work" picks titles, endpoints and JSON field names; any other value sends no
	 * load request.
	 */
	private String where;
	private Intent intent;
	/**
	 * Select-all toggle: false means the next tap marks every item selected, true means it clears
	 * them.
	 */
	private boolean flag=false;
	private boolean manageFlag=true;
	List<EducationModel> list;
	private List<EducationModel> subList;//list中被选中的list
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.education_experience);
		// where is read only here, but onResume, initView and submitDelete all depend on it.
		intent=getIntent();
		where=intent.getStringExtra("where");
		System.out.println("where-----"+where);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// manageFlag is reset on every resume and cleared when no entries come back or a delete
		// empties the list; it keeps the manage button off list and adapter while nothing is loaded.
		manageFlag=true;
		// initView must run before listeren, because the listeners attach to the views that
		// initView looks up.
		initView();
		listeren();
		bottom_ll.setVisibility(View.GONE);
		// Looked up before the request starts, because myHandler sets the adapter on it when the
		// reply arrives.
		education_list=(ListView)findViewById(R.id.education_list);
		SharedPreferences sharedPreferences = this.getSharedPreferences("user_info",
				Activity.MODE_PRIVATE);
		String uid = sharedPreferences.getString("uid", null);
		String token=sharedPreferences.getString("token", null);
		String url=null;
		// The stored uid is sent as both uid and id, together with the token.
		List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("id", uid));
		params.add(new BasicNameValuePair("token", token));
		if(where.equals("education")){
			url=Constant.url+"/doctor/showEducation";
			
			// The tag "showEducation" or "work" decides which parsing branch myHandler runs.
			BasicAsyncTask asyncTask=new BasicAsyncTask(context, url, params, listeren, "showEducation");
			asyncTask.execute();
		}else if(where.equals("work")){
			url=Constant.url+"/doctor/showWork";
			
			BasicAsyncTask asyncTask=new BasicAsyncTask(context, url, params, listeren, "work");
			asyncTask.execute();
		}
		
	}
	public void initView(){
		head_navigation=(HeadNavigation)findViewById(R.id.education_experience_head_navigation);
		
		head_navigation.setBackImageResource(R.drawable.back);
		experience_add=(TextView)findViewById(R.id.education_experience_add);
		if(where.equals("work")){
			head_navigation.setText("工作经历");
			experience_add.setText("添加工作经历");
		}else if(where.equals("education")){
			head_navigation.setText("教育经历");
			experience_add.setText("添加教育经历");
		}
		head_navigation.setRightText("管理");
		education_experience_rl=(RelativeLayout)findViewById(R.id.add_education_experience_rl);
		bottom_ll=(LinearLayout)findViewById(R.id.education_bottom_ll);
		bottom_select=(TextView)findViewById(R.id.education_bottom_select);
		bottom_delete=(TextView)findViewById(R.id.education_bottom_delete);
		
	}
	
	
	/**
	 * Sizes the ListView to show every row at once. It measures each row unconstrained and adds
	 * the dividers between rows: three rows of 100px with a 2px divider give 300 + 2*2 = 304. An
	 * empty adapter gives height 0, and a null adapter leaves the height as it was.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {

		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {// listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));

		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}
	
	/**
	 * Hands each reply to myHandler through fields and a message rather than touching views
	 * itself.
	 */
	BasicTaskListeren listeren=new BasicTaskListeren() {
		
		@Override
		public void serverResult(String result, String type) {
			EducationExperienceActivity.this.result=result;
			typeBack=type;
			System.out.println("result---"+result);
			myHandler.sendEmptyMessage(1);
		}
	};
	Handler myHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				try {
					JSONObject jsonObject=new JSONObject(result);
					String msgg=jsonObject.getString("msg");
					if(msgg.equals(Constant.NO_NET)){
						Toast.makeText(EducationExperienceActivity.this, "当前无网络", 500).show();
					} else if(msgg.equals(Constant.SERVER_ERROR)){
						Toast.makeText(EducationExperienceActivity.this, "服务器异常", 500).show();
					} else if(msgg.equals(Constant.SUCCESS)){
						// Every successful reply leaves the adapter out of selection mode.
						EducationListAdapter.SELECT_STATE=404;
						if(typeBack.equals("showEducation")){
							try {
								String data=jsonObject.getString("data");
								System.out.println("data----"+data);
								System.out.println(data.equals("null"));
								// The strings "null" or "" mean there are no entries; list then
								// keeps whatever it held before.
								if(!data.equals("null")&&!data.equals("")){
									JSONArray jsArray=new JSONArray(data);
									list=new ArrayList<EducationModel>();
									for(int i=0;i<jsArray.length();i++){
										JSONObject jObject=jsArray.getJSONObject(i);
										EducationModel model=new EducationModel();
										model.setId(jObject.getString("id"));
										model.setUid(jObject.getString("uid"));
										model.setSchool(jObject.getString("school"));
										model.setTime(jObject.getString("start_time"));
										model.setTime_finsh(jObject.getString("end_time"));
										model.setDepartment(jObject.getString("special"));
										model.setEducation(jObject.getString("education"));
										list.add(model);
									}
									 adapter=new EducationListAdapter(context, list,where);
									education_list.setAdapter(adapter);
									setListViewHeightBasedOnChildren(education_list);
								}else{
									manageFlag=false;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
						 // A successful delete removes the selected models locally instead of
						 // reloading, then leaves manage mode.
						 if(typeBack.equals("delEducation")){
							
							list.removeAll(subList);
							System.out.println("list----"+list.size());
							if(list.size()==0){
								manageFlag=false;
							}
							adapter=new EducationListAdapter(context, list,where);
					
							education_list.setAdapter(adapter);
							setListViewHeightBasedOnChildren(education_list);
							Toast.makeText(EducationExperienceActivity.this, "提交成功", 500).show();
							head_navigation.setRightText("管理");
							bottom_ll.setVisibility(View.GONE);
							
						}
						 // Work fields are mapped onto the education model (workunit to school,
						 // work_post to department, work_dept to education), so the same adapter
						 // shows both kinds.
						 if(typeBack.equals("work")){
								try {
									String data=jsonObject.getString("data");
									if(data.equals("null")||data.equals("")){
										manageFlag=false;
									}
									JSONArray jsArray=new JSONArray(data);
									list=new ArrayList<EducationModel>();
									for(int i=0;i<jsArray.length();i++){
										JSONObject jObject=jsArray.getJSONObject(i);
										EducationModel model=new EducationModel();
										model.setId(jObject.getString("id"));
										model.setUid(jObject.getString("uid"));
										model.setSchool(jObject.getString("workunit"));
										model.setTime(jObject.getString("start_time"));
										model.setTime_finsh(jObject.getString("end_time"));
										model.setDepartment(jObject.getString("work_post"));
										model.setEducation(jObject.getString("work_dept"));
										list.add(model);
									}
									 adapter=new EducationListAdapter(context, list,where);
									education_list.setAdapter(adapter);
									setListViewHeightBasedOnChildren(education_list);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
					}  else {
						Toast.makeText(EducationExperienceActivity.this, "失败请重试", 500).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
					
				break;
			}
		}
		
	};
	

	public void listeren(){
		// Acts on ACTION_UP only; returning true consumes ACTION_DOWN so the later UP is still
		// delivered here.
		head_navigation.getBack().setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				
				case MotionEvent.ACTION_UP:
					EducationExperienceActivity.this.finish();
					break;

				default:
					break;
				}
				return true;
			}
		});
		// Opens the add screen with type "add" and the same where; the list reloads in onResume
		// when the user comes back.
		education_experience_rl.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					intent=new Intent();
					intent.putExtra("type", "add");
					intent.putExtra("where", where);
					intent.setClass(EducationExperienceActivity.this, AddEducationExperienceActivity.class);
					startActivity(intent);
					
					break;
				}
				return true;
			}
		});
		// Toggles manage mode by checking the label currently shown.
		head_navigation.getRightText().setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				
				case MotionEvent.ACTION_UP:
					// list is still null before the first entries arrive or after a failed load.
					if(!manageFlag||list==null){
						Toast.makeText(EducationExperienceActivity.this, "您没有添加数据", 500).show();
					}else{
						if(head_navigation.getRightText().getText().toString().equals("管理")){
							head_navigation.setRightText("取消");
							// Clearing every isSelect on entry stops selections left from an
							// earlier session from being deleted.
							EducationListAdapter.SELECT_STATE=400;
							for(int i=0;i<list.size();i++){
								list.get(i).setIsSelect("false");
								System.out.println(list.get(i).getIsSelect());
							}
				 			adapter.notifyDataSetChanged();
							bottom_ll.setVisibility(View.VISIBLE);
						}else{
							EducationListAdapter.SELECT_STATE=404;
							head_navigation.setRightText("管理");
							adapter.notifyDataSetChanged();
							bottom_ll.setVisibility(View.GONE);
						}
					}
					
					break;

				default:
					break;
				}
				return true;
			}
		});
		bottom_select.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_UP:
					// Shows the normal drawable on release; ACTION_DOWN below sets the pressed
					// one.
					bottom_select.setBackgroundDrawable(setTvBackground(R.drawable.bottom_cancl));
					if(flag==false){
						for(int i=0;i<list.size();i++){
							list.get(i).setIsSelect("true");
							System.out.println(list.get(i).getIsSelect());
						}
						flag=true;
						bottom_select.setText("取消全选");
					}else if(flag==true){
						for(int i=0;i<list.size();i++){
							list.get(i).setIsSelect("false");
							System.out.println(list.get(i).getIsSelect());
						}
						flag=false;
						bottom_select.setText("全选");
					}
				adapter.notifyDataSetChanged();
					break;
				case MotionEvent.ACTION_DOWN:
					bottom_select.setBackgroundDrawable(setTvBackground(R.drawable.bottom_cancl_pess));
					break;
				}
				return true;
			}
		});
		bottom_delete.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_UP:
					bottom_delete.setBackgroundDrawable(setTvBackground(R.drawable.bottom_delete));
					// Rebuilt on each tap from the items whose isSelect is "true". submitDelete
					// sends these ids, and myHandler later removes the same objects from list.
					subList=new ArrayList<EducationModel>();
					for(int i=0;i<list.size();i++){
						EducationModel model=list.get(i);
						String seleString=model.getIsSelect();
						System.out.println(seleString);
						if(seleString.equals("true")){
							subList.add(list.get(i));
							
						}
					}
					submitDelete();
					break;
				case MotionEvent.ACTION_DOWN:
					bottom_delete.setBackgroundDrawable(setTvBackground(R.drawable.bottom_delete_press));
					break;
				}
				return true;
			}
		});
	}
	@Override
	protected void onDestroy() {
		// SELECT_STATE is static and outlives this activity, so it is put back to the
		// non-selecting value here.
		EducationListAdapter.SELECT_STATE=404;
		super.onDestroy();
	}
	/**
	 * Loads a drawable by resource id for the bottom buttons' pressed and normal looks.
	 */
	public Drawable setTvBackground(int id) {
		Resources resources = this.getBaseContext().getResources();
		return resources.getDrawable(id);
	}
	private void submitDelete(){
		SharedPreferences sharedPreferences = this.getSharedPreferences("user_info",
				Activity.MODE_PRIVATE);
		String uid = sharedPreferences.getString("uid", null);
		String token=sharedPreferences.getString("token", null);
		String url=null;
		// Picks the delete endpoint that matches the kind of entry shown.
		if(where.equals("education")){
			url=Constant.url+"/doctor/delEducation";
		}else if(where.equals("work")){
			url=Constant.url+"/doctor/delWork";
		}
		
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("token", token));
		// Joins the selected ids, each followed by a comma: ids 5 and 9 give "5,9,".
		String id="";
		for(int i=0;i<subList.size();i++){
			id=id+subList.get(i).getId()+",";
		}
		// nothing selected: skip the request
		if(id.length()>1){
			id.substring(0, id.length()-2);
			System.out.println("id---"+id);
			params.add(new BasicNameValuePair("id", id));
			// Both endpoints use the tag "delEducation", so one handler branch handles deletes of
			// either kind.
			BasicAsyncTask asyTask=new BasicAsyncTask(context, url, params, listeren, "delEducation");
			asyTask.execute();
		}
	
	}
}
