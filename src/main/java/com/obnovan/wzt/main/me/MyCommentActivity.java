/*
 * Shows the evaluation details for one tender order in three chained requests: the two ratings
 * exchanged on the order, then the tender itself, then the bidder's quote with its pictures.
 * onCreate binds the views, reads uid and token from the "user_info" preferences and the "order"
 * extra, then calls sendReq. The shared listener parses each reply according to the current flag,
 * fills the matching views, and only then advances flag from 1 to 2 to 3 and calls sendReq again.
 * The third request needs the bid read from the first reply. Avatars are fetched on background
 * threads and passed to mHandler, where the message code picks which ImageView shows the rounded
 * bitmap.
 */
package com.obnovan.wzt.main.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnovan.wzt.R;
import com.obnovan.wzt.http.BasicAsyncTask;
import com.obnovan.wzt.http.BasicTaskListeren;
import com.obnovan.wzt.main.example.MyPic_Activity;
import com.obnovan.wzt.tool.AsyncImageLoader;
import com.obnovan.wzt.tool.Constant;
import com.obnovan.wzt.tool.ImageHelper;
import com.obnovan.wzt.tool.UrlToBitmap;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：我的评论界面
 */
public class MyCommentActivity extends Activity {

	/**
	 * The call order matters. initView must run before initEvent so navi_back is set, and initData
	 * must run before sendReq so uid, token and order are filled in for the first request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluate_details);
		layout_pic = (LinearLayout) findViewById(R.id.layout_pic);
		initView();
		initData();
		initEvent();
		sendReq();
	}

	private LinearLayout layout_pic;
	private String uid;
	private String token;

	/**
	 * Read from the "order" intent extra and sent unchanged with all three requests.
	 */
	private String order;// 标书id

	/**
	 * Rebuilt by every sendReq call from Constant.url and the path chosen by flag.
	 */
	private String url;// 请求路径
	/**
	 * Drives both which endpoint sendReq calls and how the listener parses the reply, since the
	 * listener ignores its type argument. Only the listener advances it, after a reply parses
	 * without error, so it goes 1, 2, 3 and stops there.
	 */
	private int flag = 1;// 标志

	/**
	 * Filled from the first reply's data object and used only when flag is 3, so the third request
	 * cannot be built before the first succeeds.
	 */
	private String bid;// 医生ID
	private ImageView navi_back;
	private ImageView ivDoctorHead;
	private ImageView iv_doctor_1;
	private ImageView iv_doctor_2;
	private ImageView iv_doctor_3;
	private ImageView iv_doctor_4;
	private ImageView iv_doctor_5;
	private TextView tvDoctorName;
	private TextView tvDoctorEvaluateContent;
	private TextView tvDoctorEvaluateDate;
	private ImageView ivMyHead;
	private ImageView iv_my_1;
	private ImageView iv_my_2;
	private ImageView iv_my_3;
	private ImageView iv_my_4;
	private ImageView iv_my_5;
	private TextView tvDoctorName_Me;
	private TextView tvMyEvaluateContent;
	private TextView tvMyEvaluateDate;
	private TextView tvTenderTitle;
	private TextView tvTenderDate;
	private TextView tvTenderContent;
	private TextView tvLabel;
	private ImageView ivHead;
	private TextView tvDoctorName_1;
	private TextView tvDate;
	private TextView tvContent;

	/**
	 * Only the back arrow gets a handler; it closes this screen.
	 */
	private void initEvent() {
		navi_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * 根据标志发送请求
	 */
	private void sendReq() {
		// uid, token and order go with every request. Any of them may be null when the preferences
		// or the intent extra lack the value.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));// 用户id
		params.add(new BasicNameValuePair("token", token));// 登录标志
		params.add(new BasicNameValuePair("order", order));// 标书id

		// Only the first request adds type "2". The second sends just the three common parameters,
		// and the third adds the bid.
		if (flag == 1) {// 获取标书对应的医生评论和本人评论
			params.add(new BasicNameValuePair("type", "2"));
			url = Constant.url + "/tender/orderAppraise";
		} else if (flag == 2) {// 根据标书id获取标书信息
			url = Constant.url + "/tender/getTender";
		} else if (flag == 3) {// 根据医生id、标书id获取应标者报价等信息
			params.add(new BasicNameValuePair("bid", bid));
			url = Constant.url + "/tender/bidContent";
		}
		// The "myComment" tag is passed through to serverResult as type, but the listener branches
		// on flag instead.
		BasicAsyncTask asyTask = new BasicAsyncTask(this, url, params,
				listeren, "myComment");
		asyTask.execute();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		SharedPreferences sharedPreferences = getSharedPreferences("user_info",
				Activity.MODE_PRIVATE);
		// getString returns the null default when the user_info file has no such key.
		uid = sharedPreferences.getString("uid", null);// 用户id
		token = sharedPreferences.getString("token", null);// 登录标志

		if (getIntent() != null) {
			order = getIntent().getStringExtra("order");
			System.out.println("==order==" + order);
		}
	}

	/**
	 * Binds the title bar and the four sections (counterpart rating, my rating, tender, bid) and
	 * blanks their text fields until the replies arrive.
	 */
	private void initView() {
		TextView navi_title = (TextView) findViewById(R.id.navi_title);
		TextView navi_right_tv = (TextView) findViewById(R.id.navi_right_tv);
		navi_back = (ImageView) findViewById(R.id.navi_back);// 返回
		navi_back.setImageResource(R.drawable.back);
		navi_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		navi_right_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		navi_title.setText("评价详情");// 设置标题

		// 医生头像
		ivDoctorHead = (ImageView) findViewById(R.id.ivDoctorHead);
		iv_doctor_1 = (ImageView) findViewById(R.id.iv_doctor_1);
		iv_doctor_2 = (ImageView) findViewById(R.id.iv_doctor_2);
		iv_doctor_3 = (ImageView) findViewById(R.id.iv_doctor_3);
		iv_doctor_4 = (ImageView) findViewById(R.id.iv_doctor_4);
		iv_doctor_5 = (ImageView) findViewById(R.id.iv_doctor_5);
		tvDoctorName = (TextView) findViewById(R.id.tvDoctorName);
		tvDoctorEvaluateContent = (TextView) findViewById(R.id.tvDoctorEvaluateContent);
		tvDoctorEvaluateDate = (TextView) findViewById(R.id.tvDoctorEvaluateDate);
		tvDoctorName.setText("");
		tvDoctorEvaluateContent.setText("");
		tvDoctorEvaluateDate.setText("");

		// 我的头像
		ivMyHead = (ImageView) findViewById(R.id.ivMyHead);
		iv_my_1 = (ImageView) findViewById(R.id.iv_my_1);
		iv_my_2 = (ImageView) findViewById(R.id.iv_my_2);
		iv_my_3 = (ImageView) findViewById(R.id.iv_my_3);
		iv_my_4 = (ImageView) findViewById(R.id.iv_my_4);
		iv_my_5 = (ImageView) findViewById(R.id.iv_my_5);
		tvDoctorName_Me = (TextView) findViewById(R.id.tvDoctorName_Me);
		tvMyEvaluateContent = (TextView) findViewById(R.id.tvMyEvaluateContent);
		tvMyEvaluateDate = (TextView) findViewById(R.id.tvMyEvaluateDate);
		tvDoctorName_Me.setText("");
		tvMyEvaluateContent.setText("");
		tvMyEvaluateDate.setText("");

		// 标书
		tvTenderTitle = (TextView) findViewById(R.id.tvTenderTitle);
		tvTenderDate = (TextView) findViewById(R.id.tvTenderDate);
		tvTenderContent = (TextView) findViewById(R.id.tvTenderContent);
		tvLabel = (TextView) findViewById(R.id.tvLabel);
		tvTenderTitle.setText("");
		tvTenderDate.setText("");
		tvTenderContent.setText("");
		tvLabel.setText("");

		// 应标详情
		ivHead = (ImageView) findViewById(R.id.ivHead);
		tvDoctorName_1 = (TextView) findViewById(R.id.tvDoctorName_1);
		tvDate = (TextView) findViewById(R.id.tvDate);
		tvContent = (TextView) findViewById(R.id.tvContent);
		tvDoctorName_1.setText("");
		tvDate.setText("");
		tvContent.setText("");
	}

	// 请求回调接口
	BasicTaskListeren listeren = new BasicTaskListeren() {

		// Handles all three replies. A null result is ignored, which leaves flag unchanged and
		// sends no further request. A JSONException, for example from a missing key, is printed
		// and also ends the chain at that step.
		@SuppressLint("SimpleDateFormat")
		@Override
		public void serverResult(String reslut, String type) {

			if (reslut != null) {
				if (flag == 1) {// 获取标书对应的医生评论和本人评论
					try {
						JSONObject jsonObject = new JSONObject(reslut);
						System.out.println("===订单评价详情接口==="
								+ jsonObject.toString());
						// The data field is read as a string and parsed again into an object.
						JSONObject jo = new JSONObject(jsonObject
								.getString("data"));
						bid = jo.getString("bid");// 医生id
						System.out.println("===bid===" + bid);

						// Key "0" holds the rating written about the user, with b_nickname as its
						// author. If the key is missing, the constructor throws, so neither
						// section is filled and step two is never requested.
						JSONObject patient = new JSONObject(jo.getString("0"));// 医生
						if (patient != null) {
							System.out.println("===patient===" + patient);
							final String content = patient.getString("content");// 医生评价内容
							String time = patient.getString("time");// 医生评价时间
							String b_nickname = patient.getString("b_nickname");
							final String grade = patient.getString("grade");
							final String avatar = patient.getString("avatar");

							// 设置评分
							if (grade.equals("1")) {
								iv_doctor_1.setImageResource(R.drawable.star_full);
							} else if (grade.equals("2")) {
								iv_doctor_1.setImageResource(R.drawable.star_full);
								iv_doctor_2.setImageResource(R.drawable.star_full);
							} else if (grade.equals("3")) {
								iv_doctor_1.setImageResource(R.drawable.star_full);
								iv_doctor_2.setImageResource(R.drawable.star_full);
								iv_doctor_3.setImageResource(R.drawable.star_full);
							} else if (grade.equals("4")) {
								iv_doctor_1.setImageResource(R.drawable.star_full);
								iv_doctor_2.setImageResource(R.drawable.star_full);
								iv_doctor_3.setImageResource(R.drawable.star_full);
								iv_doctor_4.setImageResource(R.drawable.star_full);
							} else if (grade.equals("5")) {
								iv_doctor_1.setImageResource(R.drawable.star_full);
								iv_doctor_2.setImageResource(R.drawable.star_full);
								iv_doctor_3.setImageResource(R.drawable.star_full);
								iv_doctor_4.setImageResource(R.drawable.star_full);
								iv_doctor_5.setImageResource(R.drawable.star_full);
							}
							tvDoctorName.setText(b_nickname + " 评价我");
							tvDoctorEvaluateContent.setText(content);
							tvDoctorEvaluateDate.setText(time);

							// The avatar is loaded off the UI thread. Message code 2 routes the
							// bitmap to ivDoctorHead.
							new Thread() {
								public void run() {
									Bitmap headBitMap = UrlToBitmap
											.GetLocalOrNetBitmap(avatar);
									android.os.Message msg = android.os.Message
											.obtain();
									msg.what = 2;
									msg.obj = headBitMap;
									mHandler.sendMessage(msg);

								};
							}.start();

						}

						// Key "1" holds the user's own rating of the other party, shown under
						// "我评价" plus its nickname.
						JSONObject me = new JSONObject(jo.getString("1"));// 我的
						if (me != null) {
							System.out.println("===me===" + me);
							String content_me = me.getString("content");// 我的评价内容
							String time_me = me.getString("time");// 我的评价时间
							String nickname_me = me.getString("nickname");// 我的名字
							String grade_me = me.getString("grade");

							final String avatar_me = me.getString("avatar");

							// 设置评分
							if (grade_me.equals("1")) {
								iv_my_1.setImageResource(R.drawable.star_full);
							} else if (grade_me.equals("2")) {
								iv_my_1.setImageResource(R.drawable.star_full);
								iv_my_2.setImageResource(R.drawable.star_full);
							} else if (grade_me.equals("3")) {
								iv_my_1.setImageResource(R.drawable.star_full);
								iv_my_2.setImageResource(R.drawable.star_full);
								iv_my_3.setImageResource(R.drawable.star_full);
							} else if (grade_me.equals("4")) {
								iv_my_1.setImageResource(R.drawable.star_full);
								iv_my_2.setImageResource(R.drawable.star_full);
								iv_my_3.setImageResource(R.drawable.star_full);
								iv_my_4.setImageResource(R.drawable.star_full);
							} else if (grade_me.equals("5")) {
								iv_my_1.setImageResource(R.drawable.star_full);
								iv_my_2.setImageResource(R.drawable.star_full);
								iv_my_3.setImageResource(R.drawable.star_full);
								iv_my_4.setImageResource(R.drawable.star_full);
								iv_my_5.setImageResource(R.drawable.star_full);
							}
							tvDoctorName_Me.setText("我评价 " + nickname_me);
							tvMyEvaluateContent.setText(content_me);
							tvMyEvaluateDate.setText(time_me);

							// Code 3 routes this bitmap to ivMyHead.
							new Thread() {
								public void run() {
									Bitmap headBitMap = UrlToBitmap
											.GetLocalOrNetBitmap(avatar_me);
									android.os.Message msg = android.os.Message
											.obtain();
									msg.what = 3;
									msg.obj = headBitMap;
									mHandler.sendMessage(msg);

								};
							}.start();
						}

						// Reached only when both rating sections parsed, so a failure in either
						// one stops the chain before the tender request.
						flag = 2;
						sendReq();

					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else if (flag == 2) {// 根据标书id获取标书信息
					try {
						JSONObject jsonObject = new JSONObject(reslut);
						System.out.println("===标书详情接口===" + jsonObject.toString());

						JSONObject jo = new JSONObject(jsonObject
								.getString("data"));

						String pubtime = jo.getString("pubtime");
						String title = jo.getString("title");
						String remark = jo.getString("remark");
						String tag = jo.getString("tag");

						tvTenderTitle.setText(title);
						tvTenderDate.setText(pubtime);
						tvTenderContent.setText(remark);
						tvLabel.setText("标签：" + tag);

						// After the tender fields are shown, request the bid details, which use
						// the bid saved in step one.
						flag = 3;
						sendReq();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (flag == 3) {// 根据医生id、标书id获取应标者报价等信息
					// Collects the picture URLs in array order so the joined string and each
					// thumbnail index line up.
					final List<String> picList = new ArrayList<String>();
					try {
						JSONObject jsonObject = new JSONObject(reslut);
						System.out.println("===应标者详情接口===" + jsonObject.toString());
						JSONObject jo = new JSONObject(jsonObject
								.getString("data"));

						String nickname = jo.getString("nickname");
						String remark = jo.getString("remark");
						jo.getString("userId");
						String add_time = jo.getString("add_time");
						final String avatar = jo.getString("avatar");

						// mid_pic arrives as a string holding a JSON array and is parsed
						// separately. An empty array adds no thumbnails and gives an empty ss.
						JSONArray jsonArray = new JSONArray(jo
								.getString("mid_pic"));
						for (int j = 0; j < jsonArray.length(); j++) {
							String mid_pic = jsonArray.get(j).toString();
							picList.add(mid_pic);
						}

						// List.toString gives "[a, b]", and stripping the first and last
						// characters leaves "a, b". For example, URLs u1 and u2 become "u1, u2".
						// An empty list gives "[]", which becomes "".
						final String ss = picList.toString().substring(1,
								picList.toString().length() - 1);
						System.out.println("======" + ss);

						// 添加图片
						for (int i = 0; i < jsonArray.length(); i++) {
							// Final copy of the loop index for the click listener; it equals the
							// picture's position in ss.
							final int postion = i;
							View view = LayoutInflater.from(
									MyCommentActivity.this).inflate(
									R.layout.pic_layout_item_hl_item, null);
							ImageView img_iv = (ImageView) view
									.findViewById(R.id.img_iv);

							// 从网络获取图片,使用网络地址
							AsyncImageLoader.getInstance().loadDrawablePool(
									jsonArray.get(i).toString(), img_iv,
									new AsyncImageLoader.ImageCallback1() {

										@Override
										public void imageLoaded(
												Drawable imageDrawable,
												String imageUrl, ImageView view) {

										}
									});
							// Thumbnails are appended to layout_pic in array order, so child i
							// shows URL i.
							layout_pic.addView(view);
							img_iv.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									Intent intent = new Intent(
											MyCommentActivity.this,
											MyPic_Activity.class);
									// The whole comma-and-space-joined list is passed together
									// with the tapped index, so the viewer receives every picture
									// and knows which one to open.
									intent.putExtra("pic", ss);// 字符串
									intent.putExtra("current", postion);// 当前位置
									startActivity(intent);
								}
							});
						}

						tvDoctorName_1.setText(nickname);
						tvDate.setText(add_time);
						tvContent.setText(remark);

						// Last step: flag stays 3 and no further request is sent. Code 1 routes
						// the bidder's avatar to ivHead.
						new Thread() {
							public void run() {
								Bitmap headBitMap = UrlToBitmap
										.GetLocalOrNetBitmap(avatar);
								android.os.Message msg = android.os.Message
										.obtain();
								msg.what = 1;
								msg.obj = headBitMap;
								mHandler.sendMessage(msg);

							};
						}.start();

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		}
	};

	/**
	 * Created as a field initializer while the activity is constructed, so handleMessage runs on
	 * the main thread and may touch views. The what code picks the target ImageView (1 bidder, 2
	 * counterpart, 3 me), and any other code is ignored.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:// 应标者头像
				Bitmap bit = (Bitmap) msg.obj;
				// Each avatar is rounded by ImageHelper before display. This is the same for all
				// three cases, and only the target view differs.
				Bitmap b = ImageHelper.toRoundBitmap(bit);
				ivHead.setImageBitmap(b);
				break;
			case 2:// 医生头像
				Bitmap bit1 = (Bitmap) msg.obj;
				Bitmap b1 = ImageHelper.toRoundBitmap(bit1);
				ivDoctorHead.setImageBitmap(b1);
				break;
			case 3:// 我的头像
				Bitmap bit2 = (Bitmap) msg.obj;
				Bitmap b2 = ImageHelper.toRoundBitmap(bit2);
				ivMyHead.setImageBitmap(b2);
				break;
			}
		}
	};
}
