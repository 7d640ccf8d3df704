/*
 * Loads and edits one doctor profile entry, either the "field" or the "certificate" entry, chosen
 * by the "where" extra. onCreate posts to showAdept with type 1 or 2 and the stored uid and token.
 * bListeren keeps the raw reply, and handler message 4 parses the text, the record id and the
 * thumbnail paths into list; action() then appends an "add" cell and binds the grid. Tapping that
 * cell opens the camera or the gallery, and onActivityResult puts the new path before it. Saving
 * posts the text, the id and each picture to updateAdept. Every grid or toast change is routed
 * through myHandler by message code.
 */
package com.obnovan.wzt.main.me.introduce;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obnovan.wzt.R;
import com.obnovan.wzt.callback.PicPopListeren;
import com.obnovan.wzt.custom.view.HeadNavigation;
import com.obnovan.wzt.custom.view.PicPopupWindow;
import com.obnovan.wzt.http.BasicAsyncTask;
import com.obnovan.wzt.http.BasicTaskListeren;
import com.obnovan.wzt.main.me.adapter.ImageAdapter;
import com.obnovan.wzt.tool.Constant;
import com.obnovan.wzt.tool.Util;
import com.obnovan.wzt.tool.cache.ImageCache;
import com.obnovan.wzt.tool.cache.ImageCallbackListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 领域
 */
public class FieldActivity extends Activity
{
	private HeadNavigation head_navigation;
	private GridView gridview;
	private ImageAdapter adapter;
	private Activity activity = this;
	private Context context = this;
	private Intent intent;
	/**
	 * Holds picture paths: server thumbnail URLs from showAdept or local file paths from the
	 * camera or gallery. Once action() has run, the last element is always the "add" marker, which
	 * the grid shows as the add cell.
	 */
	private ArrayList<String> list = new ArrayList<String>();
	private EditText add_content;
	/**
	 * Either "field" or "certificate". It selects type 1 or 2 in both requests and sets the title;
	 * any other value sends no type.
	 */
	private String where;
	/**
	 * result and typeBack are set by bListeren just before message 4, which reads result.
	 */
	private String result;
	/**
	 * Record id taken from the showAdept reply and sent back on save; it stays null if save runs
	 * before a successful load.
	 */
	private String id;
	private String typeBack;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request 1 is the camera and request 2 is the gallery, matching the codes used in
		// listeren.
		if (resultCode == Activity.RESULT_OK)
		{
			if (requestCode == 1)
			{
				System.out.println("成功");
				Bundle bundle = data.getExtras();
				String picPath = Util.getTaskPictrue(bundle);
				System.out.println("picPath----" + picPath);
				// The list stays empty until the showAdept result has been handled, so a picture
				// returned before then is not added; nor is a camera result that gave no picture.
				if (list.size() > 0 && picPath != null)
				{
					Bitmap bitmap = BitmapFactory.decodeFile(picPath);
					ImageCache.getInstance().put(picPath, bitmap);
					// Keeps the marker last. For example, ["u1","add"] becomes ["u1","p","add"],
					// so the add-cell check (position == size - 1) still matches.
					list.remove(list.size() - 1);
					list.add(picPath);
					list.add("add");
					if (bitmap != null && bitmap.isRecycled())
					{
						bitmap.recycle();
					}
				}
				// Sent even when nothing was added, so the grid is rebuilt either way.
				myHandler.sendEmptyMessage(1);
			} else if (requestCode == 2)
			{
				Uri selectedImage = data.getData();
				String picPath = Util.getSelectPictrue(context, selectedImage);
				System.out.println("picPath----" + picPath);
				if (list.size() > 0)
				{
					Bitmap bitmap = BitmapFactory.decodeFile(picPath);
					ImageCache.getInstance().put(picPath, bitmap);
					list.remove(list.size() - 1);
					list.add(picPath);
					list.add("add");
				}
				myHandler.sendEmptyMessage(1);
			}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐去标题栏
		setContentView(R.layout.field);
		// where must be read before initView, because initView uses it for the title.
		intent = getIntent();
		where = intent.getStringExtra("where");
		initView();
		listeren();
		String url = Constant.url + "/doctor/showAdept";
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		if (where.equals("field"))
		{
			params.add(new BasicNameValuePair("type", "1"));
		} else if (where.equals("certificate"))
		{
			params.add(new BasicNameValuePair("type", "2"));
		}
		SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
		String uid = sp.getString("uid", null);
		String token = sp.getString("token", null);

		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("id", uid));
		params.add(new BasicNameValuePair("token", token));
		// The "showAdept" tag comes back as asyncName in bListeren.
		BasicAsyncTask asyTask = new BasicAsyncTask(context, url, params, bListeren, "showAdept");
		asyTask.execute();
	}

	public void initView()
	{
		head_navigation = (HeadNavigation) findViewById(R.id.field_head_navigation);
		head_navigation.setBackImageResource(R.drawable.back);
		head_navigation.setRightText("保存");
		if (where.equals("field"))
		{
			head_navigation.setText("擅长领域");
		} else if (where.equals("certificate"))
		{
			head_navigation.setText("资质证书");
		}

		gridview = (GridView) findViewById(R.id.field_add_pic);
		add_content = (EditText) findViewById(R.id.field_add_content);

	}

	public void listeren()
	{
		head_navigation.getBack().setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1)
			{
				// Only a finger lift closes the screen. Returning true for every event, including
				// the down, is what lets this view receive the later up.
				switch (arg1.getAction())
				{
					case MotionEvent.ACTION_UP:
						finish();
						break;
				}
				return true;
			}
		});
		head_navigation.getRightText().setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				SaveDate();
			}
		});
	}

	protected void SaveDate()
	{
		String content = add_content.getText().toString().trim();
		SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
		String uid = sp.getString("uid", null);
		String token = sp.getString("token", null);
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", id);
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("content", content);
		params.addBodyParameter("token", token);
		if (list != null)
		{
			// Stops one short of the end so the "add" marker is never uploaded; with an empty
			// list, size() - 1 is -1 and nothing is added.
			for (int i = 0; i < list.size() - 1; i++)
			{

				// For a server picture, the upload uses the local file under the sd path plus
				// "/stzx_hospital/", named by what follows the last slash. For example,
				// ".../x/b.jpg" gives "b.jpg".
				if (list.get(i).startsWith("http"))
				{
					String fileName = list.get(i).substring(list.get(i).lastIndexOf("/") + 1, list.get(i).length());
					// Each picture's part name comes from its index, e.g. index 0 gives
					// "image+0[]".
					params.addBodyParameter("image+" + i + "[]", new File(Util.getSdPath() + "/stzx_hospital/" + fileName));
					System.out.println("url1----" + Util.getSdPath() + "/stzx_hospital/" + fileName);
				} else
				{
					params.addBodyParameter("image+" + i + "[]", new File(list.get(i)));
					System.out.println("url1----" + list.get(i));
				}

			}
		}
		HttpUtils http = new HttpUtils();
		if (where.equals("field"))
		{
			params.addBodyParameter("type", "1");
		} else if (where.equals("certificate"))
		{
			params.addBodyParameter("type", "2");
		}
		http.send(HttpRequest.HttpMethod.POST, Constant.url + "/doctor/updateAdept", params, new RequestCallBack<String>()
		{

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				System.out.println("responseInfo    " + responseInfo.result);
				try
				{

					JSONObject jsonObject = new JSONObject(responseInfo.result.toString());
					String msg = jsonObject.getString("msg");
					// Only a msg equal to Constant.SUCCESS counts as saved. A reply that is not
					// valid JSON is only printed, and no toast appears.
					if (msg.equals(Constant.SUCCESS))
					{
						// 表示成功
						myHandler.sendEmptyMessage(2);
					} else
					{
						myHandler.sendEmptyMessage(3);
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg)
			{
				System.out.println("msg----" + msg);
				myHandler.sendEmptyMessage(3);
			}
		});

	}

	private void action()
	{
		// Runs once per showAdept reply, after the loaded paths have been added.
		list.add("add");
		System.out.println("list---" + list.size());
		adapter = new ImageAdapter(activity, list, new ImageCallbackListener()
		{

			@Override
			public void imageLoaded(Bitmap bitmap, Object tag)
			{
				// The view is looked up by its tag in the grid; when no cell carries that tag, the
				// bitmap is dropped.
				ImageView imageView = (ImageView) gridview.findViewWithTag(tag);
				if (imageView != null)
				{
					imageView.setImageBitmap(bitmap);
				}
			}
		});
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				// Only the last cell, the add marker, opens the picker; tapping a picture does
				// nothing.
				if (position == list.size() - 1)
				{
					PicPopupWindow menuWindow = new PicPopupWindow(FieldActivity.this, null, listeren);
					menuWindow.showAtLocation((View) findViewById(R.id.field_main),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}
		});
	}

	/**
	 * Only stores the reply and defers parsing to message 4 of myHandler.
	 */
	BasicTaskListeren bListeren = new BasicTaskListeren()
	{

		@Override
		public void serverResult(String str, String asyncName)
		{
			result = str;
			typeBack = asyncName;
			System.out.println("str---------" + str);
			myHandler.sendEmptyMessage(4);
		}
	};
	PicPopListeren listeren = new PicPopListeren()
	{

		@Override
		public void takePic()
		{
			// The camera starts only when Util.isEnvironment(context) is true; otherwise the
			// choice has no effect.
			if (Util.isEnvironment(context))
			{
				intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, 1);
			}
		}

		@Override
		public void selectPic()
		{
			intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, 2);
		}
	};
	/**
	 * Message codes: 1 rebuilds the grid from list, 2 and 3 show save success or failure, and 4
	 * parses the showAdept reply.
	 */
	Handler myHandler = new Handler()
	{
		@SuppressWarnings("unused")
		public void handleMessage(Message message)
		{
			switch (message.what)
			{
				case 1:
					// A new adapter is built on each refresh rather than reusing the one from
					// action().
					adapter = new ImageAdapter(activity, list, new ImageCallbackListener()
					{

						@Override
						public void imageLoaded(Bitmap bitmap, Object tag)
						{
							ImageView imageView = (ImageView) gridview.findViewWithTag(tag);
							if (imageView != null)
							{
								imageView.setImageBitmap(bitmap);
							}
						}
					});
					gridview.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					break;
				case 2:
					Toast.makeText(FieldActivity.this, "保存成功", 500).show();
					break;
				case 3:
					Toast.makeText(FieldActivity.this, "保存失败", 500).show();
					break;
				case 4:
					// 获取json数据
					try
					{
						JSONObject jsonObject = new JSONObject(result);
						String msg = jsonObject.getString("msg");
						// When msg is not success, action() still runs, so the grid shows only the
						// add cell and id stays null.
						if (msg.equals(Constant.SUCCESS))
						{
							// 表示有数据
							String data = jsonObject.getString("data");
							JSONObject jsonObject2 = new JSONObject(data);
							String imageStr = jsonObject2.getString("images");
							String contentStr = jsonObject2.getString("content");
							add_content.setText(contentStr);
							id = jsonObject2.getString("id");
							// Empty, "null" or a single space all mean the entry has no pictures.
							if (imageStr == null || imageStr.equals("") || imageStr.equals("null")
									|| imageStr.equals(" "))
							{

							} else
							{
								// 图片
								JSONArray jsonArray = new JSONArray(imageStr);
								for (int i = 0; i < jsonArray.length(); i++)
								{
									JSONObject json = jsonArray.getJSONObject(i);
									// Only the thumbnail path is kept, and it is stored in server
									// order.
									String picPath = json.getString("pic_thumb_path");
									list.add(picPath);
									System.out.println("picPath----" + picPath);
								}

							}

						}
						// A JSONException skips this call, which leaves list empty and the grid
						// unbound.
						action();
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
					break;
			}
		}
	};
}
