/*
 * Collects a bid on a tender and posts it to the server. The price and tender id come from the
 * launching intent. The user adds images from the camera or gallery and removes them with a
 * confirmed long-press. Tapping the right header text uploads the user id and token from shared
 * preferences, the tender id, the price, the remark and every image file as one POST. The shared
 * list of image paths links the picker results, the grid and the upload. Results reach the UI as
 * Handler what-codes: 1 rebuilds the grid, 2 returns success to the caller and closes, and 3 to 5
 * show toasts.
 */
package com.obnovan.wzt.main.example;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.obnovan.wzt.R;
import com.obnovan.wzt.callback.PicPopListeren;
import com.obnovan.wzt.callback.TagDialogListeren;
import com.obnovan.wzt.custom.view.HeadNavigation;
import com.obnovan.wzt.custom.view.LoadingDialog;
import com.obnovan.wzt.custom.view.PicPopupWindow;
import com.obnovan.wzt.custom.view.TagDialog;
import com.obnovan.wzt.main.me.adapter.NoHttpImageAdapter;
import com.obnovan.wzt.tool.Constant;
import com.obnovan.wzt.tool.Util;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TenderMessageActivity extends Activity {
	private Activity activity = this ;
	private Context context = this;
	/**
	 * Taken from the "money" extra; it is both displayed and sent unchanged as the bid price.
	 */
	private String price;
	private ImageView addPic;
	private HeadNavigation head_navigation;
	private NoHttpImageAdapter adapter;
	private GridView gridview;
	/**
	 * File paths of the chosen images, in display order. The grid adapter, long-press removal and
	 * saveDate all read this same instance, and an entry's position becomes its upload index.
	 */
	private ArrayList<String> list = new ArrayList<String>();
	private Intent intent;
	/**
	 * Read from the "picPath" extra and used only by action() to decide whether to attach an
	 * adapter at start.
	 */
	private String picPath;
	private String tenderId;
	private EditText add_content;
	private LoadingDialog dialog;
	private TextView tenderPrice;

	/**自定义选择对话框*/
	PicPopListeren listeren =   new PicPopListeren(){
		@Override
		public void takePic() {
			// The camera opens only when Util.isEnvironment(context) is true; otherwise the tap
			// does nothing. Request code 1 selects the camera branch in onActivityResult.
			if(Util.isEnvironment(context)){
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//启动MediaStore执行拍照获取照片功能
				startActivityForResult(intent, 1);
			}
		}
		@Override
		public void selectPic() {
			// Request code 2 selects the gallery branch in onActivityResult.
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI); 
			startActivityForResult(intent, 2);			
		}
	 };
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity, so
	 * every what-code below is handled on that thread.
	 */
	Handler myHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Each refresh builds a fresh adapter over the same list rather than updating the
				// old one.
				adapter = new NoHttpImageAdapter(activity, list);
				gridview.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				break;
			case 2:
				Toast.makeText(TenderMessageActivity.this, "保存成功", 500).show();
				Intent intent =new Intent();
				// The caller receives Constant.SUCCESS under "SUCCESS" together with RESULT_OK.
				intent.putExtra("SUCCESS", Constant.SUCCESS);
				TenderMessageActivity.this.setResult(RESULT_OK, intent);
				TenderMessageActivity.this.finish();
				break;
			case 3:
				Toast.makeText(TenderMessageActivity.this, "保存失败", 500).show();
				break;
			case 4:
				Toast.makeText(TenderMessageActivity.this, "发送成功,但图片发表失败", 500).show();
				break;
			case 5:
				Toast.makeText(TenderMessageActivity.this, "数据不完整发送失败", 500).show();
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed pick returns without changing the list.
		if(resultCode==RESULT_OK){
			if (requestCode==1) {
				System.out.println("成功");
				// The camera result arrives as extras, and Util.getTaskPictrue turns them into a
				// path. The path is appended and message 1 redraws the grid.
				Bundle bundle = data.getExtras();
				String picPath =Util.getTaskPictrue(bundle);
				System.out.println("picPath----"+picPath);
				if (list != null) {
					list.add(picPath);
				}
				myHandler.sendEmptyMessage(1);
			}else if (requestCode==2){
				 // The gallery returns a content Uri, which Util.getSelectPictrue resolves to a
				 // file path.
				 Uri selectedImage = data.getData();  
				 String picPath = Util.getSelectPictrue(context, selectedImage);
				 System.out.println("picPath----"+picPath);
				 if (list != null) {
					list.add(picPath);
				}
				myHandler.sendEmptyMessage(1);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tender_message);
		// The extras must be read before initView, because initView writes price into tenderPrice.
		intent = getIntent();
		picPath = intent.getStringExtra("picPath");
		tenderId = intent.getStringExtra("tender_id");
		price = intent.getStringExtra("money");
		// Views are bound first because listeren() and action() attach handlers to them.
		initView();
		listeren();
		action();
	}

	private void initView() {
		addPic =(ImageView) findViewById(R.id.tender_message_add_iv);
		tenderPrice = (TextView) findViewById(R.id.tender_message_price);
		tenderPrice.setText(price);
		head_navigation = (HeadNavigation) findViewById(R.id.tender_message_head_navigation);
		head_navigation.setBackImageResource(R.drawable.back);
		head_navigation.setText("投标");
		head_navigation.setRightText("确定");
		gridview = (GridView) findViewById(R.id.tender_message_add_pic);
		add_content = (EditText) findViewById(R.id.tender_message_add_content);
	}
	
	private void listeren(){
		// Returning true consumes every touch event, and the activity closes only on ACTION_UP,
		// when the finger lifts.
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
		
		head_navigation.getRightText().setOnTouchListener(new OnTouchListener() { 
			@Override
			public boolean onTouch(View v, MotionEvent event) {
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
		
		addPic.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The keyboard is hidden before the picker popup is shown, anchored to the bottom
				// centre of R.id.speech_main.
				Util.hideSoftInputFromWindow(context, add_content);
				PicPopupWindow menuWindow = new PicPopupWindow(TenderMessageActivity.this, null, listeren);
				menuWindow.showAtLocation((View) TenderMessageActivity.this.findViewById(R.id.speech_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		
	}

	/**
	 * Shows a loading dialog, builds a multipart body and sends it. The dialog is cancelled in
	 * whichever callback runs.
	 */
	protected void saveDate() {
		dialog = new LoadingDialog(context);
		dialog.show();
		String content = add_content.getText().toString().trim();
		SharedPreferences sharedPreferences = getSharedPreferences("user_info", Activity.MODE_PRIVATE);
		// If nothing is stored, uid and token are null and are still added as parameters.
		String uid = sharedPreferences.getString("uid", null);
		String token =sharedPreferences.getString("token", null);
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("token",token);
		params.addBodyParameter("tender_id",tenderId );
		params.addBodyParameter("price",price );
		params.addBodyParameter("remark", content);
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
			// Each image goes under its own field name. For example, two images give "image+0[]"
			// and "image+1[]".
			params.addBodyParameter("image+"+i+"[]", new File(list.get(i)));
			System.out.println(list.get(i));
			}
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST, Constant.url+"/doctor/bid",  params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						if (dialog != null) {
							dialog.cancel();
						}
						myHandler.sendEmptyMessage(3);
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (dialog != null) {
							dialog.cancel();
						}
						System.out.println("responseInfo    "+responseInfo.result);
						try {
							// getString throws JSONException when "msg" is absent, so a reply
							// without that key also ends in message 3.
							JSONObject object = new JSONObject(responseInfo.result.toString());
							String resultMsg = object.getString("msg");
							// Server msg mapping: "2" is success (message 2), "101" is incomplete
							// (5), "117" means images failed (4). "103", any other value and a
							// reply that is no JSON give 3.
							if (resultMsg.equals(Constant.SUCCESS)) {
								myHandler.sendEmptyMessage(2);
							}else if (resultMsg.equals("103")) {
								myHandler.sendEmptyMessage(3);
							}else if (resultMsg.equals("101")) {
								myHandler.sendEmptyMessage(5);
							}else if (resultMsg.equals("117")) {
								myHandler.sendEmptyMessage(4);
							}else {
								myHandler.sendEmptyMessage(3);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							myHandler.sendEmptyMessage(3);
						}
					}
				});
	}

	private void action(){
		// With a picPath extra present, the grid has no adapter until the first picker result
		// sends message 1.
		if (picPath == null) {
			adapter = new NoHttpImageAdapter(activity, list);
			gridview.setAdapter(adapter);
		}
		
		gridview.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				
				// The image is removed from list only after the user confirms, then the adapter is
				// refreshed.
				TagDialog _dialog = new TagDialog(activity, new TagDialogListeren(){
					@Override
					public void dialogResult(boolean isSure, Object obj) {
						if(isSure) {
							// list.remove(int) shifts later entries down, so the upload indices
							// are renumbered with no gaps.
							list.remove(position);
							adapter.setList(list);
							adapter.notifyDataSetChanged();
						}
					}});
				_dialog.setTitleStr("删除图片");
				_dialog.setContentStr("是否确定删除图片？");
				_dialog.setCancelStr("取消");
				_dialog.setSureStr("确定");
				_dialog.setFinishActivity(false);
				_dialog.show();
				// Returning true consumes the long-press so no ordinary item click follows.
				return true;
			}
		});
		
	}
	
}
