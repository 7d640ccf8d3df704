/*
 * Shows the contact record between the signed-in user and one patient for one tender item, and
 * lets the user reply with text or a picture. Text and record requests go through sendRequest,
 * whose URL and parameters depend on the field sendType: 3 for the first call, 2 for a text reply
 * and 1 for a page of the record. onGetResult reads the same field, so after a non-null type 2 or
 * 3 result it fetches page 1 of the record again. Picture replies take their own path:
 * onActivityResult stores picPath, myHandler calls sendPicRequest, and the upload result comes
 * back to myHandler as a message. Paging depends on currentPage and lastPage, and isClear decides
 * whether the adapter is cleared before a fetched page is added.
 */
package com.obnovan.wzt.main.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obnovan.wzt.R;
import com.obnovan.wzt.base.BaseActivity;
import com.obnovan.wzt.base.BaseInterface;
import com.obnovan.wzt.callback.PicPopListeren;
import com.obnovan.wzt.custom.view.HeadNavigation;
import com.obnovan.wzt.custom.view.LoadingDialog;
import com.obnovan.wzt.custom.view.PicPopupWindow;
import com.obnovan.wzt.custom.view.listview.XListView;
import com.obnovan.wzt.http.NetWorkTask;
import com.obnovan.wzt.http.bean.Params;
import com.obnovan.wzt.main.me.adapter.ConnectionAdapter;
import com.obnovan.wzt.main.me.model.ConnectionResInfo;
import com.obnovan.wzt.tool.Constant;
import com.obnovan.wzt.tool.DataHelper;
import com.obnovan.wzt.tool.ImageHelper;
import com.obnovan.wzt.tool.Util;
import com.obnovan.wzt.tool.cache.ImageCallbackListener;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *        类说明 我投标的--联系TA
 */
public class ConnectionActivity extends BaseActivity implements BaseInterface {

    /**
     * Tag for the log lines written by onRefresh and onLoadMore.
     */
    private static final String TAG = "ConnectionActivity";

    private HeadNavigation head_navigation;
    private XListView mListView;
    private ConnectionAdapter adapter;

    private EditText mEditText;
    private TextView send;
    private ImageView addPic;

    /**
     * Holds the last camera or picker intent; its request codes 1 and 2 are the ones
     * onActivityResult checks.
     */
    private Intent intent;
    /**
     * Path of the chosen or captured picture, set in onActivityResult and cleared only when an
     * upload reports success.
     */
    private String picPath;
    /**
     * Page number sent in type 1 requests: starts at 1, is reset to 1 after each successful reply
     * and is raised by onLoad.
     */
    private int currentPage = 1;
    /**
     * Copied from each type 1 response; onLoad fetches another page only while it equals
     * Constant.NOT_LAST_PAGE.
     */
    private String lastPage = "0";

    /**
     * A new dialog is built for each picture upload and cancelled in both upload callbacks.
     */
    private LoadingDialog dialog;

    private String patientId;// 病人ID
    private String info_id;// 项目ID

    /**
     * initView must run first because it reads the intent extras that sendRequest sends, and the
     * list and adapter must exist before the first result reaches onGetResult; pull-to-load starts
     * disabled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tender_connection);
        mContext = ConnectionActivity.this;

        initView();
        initListView(false);
        setListener();

        sendRequest();
    }

    /**
     * Posts a multipart form to the reply URL with the picture file as "pic", instead of going
     * through NetWorkTask and onGetResult.
     */
    private void sendPicRequest() {
        dialog = new LoadingDialog(mContext);
        dialog.show();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("token", token);
        params.addBodyParameter("reply_uid", patientId);
        params.addBodyParameter("info_id", info_id);
        if (Util.isNotBlank(picPath)) {
            params.addBodyParameter("pic", new File(picPath));

            // 打印上传参数
            System.out.println("info_id" + info_id + ",uid" + uid + ",reply_uid" + patientId + ",pic" + picPath);

            HttpUtils http = new HttpUtils();
            // Both callbacks cancel the dialog, and their outcome is handled as a myHandler
            // message.
            http.send(HttpRequest.HttpMethod.POST, new StringBuilder(Constant.url).append(Constant.replay).toString(), params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> result) {
                    if (dialog != null) {
                        dialog.cancel();
                    }
                    try {
                        // Each server "msg" code maps to a myHandler case: "2" to success, "101"
                        // to incomplete data, "117" to sent without the picture, anything else,
                        // and a reply that is no JSON, to failure.
                        String msg = new JSONObject(result.result.toString()).getString("msg");
                        if (msg.equals(Constant.SUCCESS)) {
                            myHandler.sendEmptyMessage(2);
                        } else if (msg.equals("103")) {
                            myHandler.sendEmptyMessage(3);
                        } else if (msg.equals("101")) {
                            myHandler.sendEmptyMessage(5);
                        } else if (msg.equals("117")) {
                            myHandler.sendEmptyMessage(4);
                        } else {
                            myHandler.sendEmptyMessage(3);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        myHandler.sendEmptyMessage(3);
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    dialog.cancel();
                    myHandler.sendEmptyMessage(3);
                }
            });
        } else {
            Toast.makeText(mContext, "图片获取失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void initView() {
        patientId = getIntent().getStringExtra("patientId");
        info_id = getIntent().getStringExtra("tenderId");
        head_navigation = (HeadNavigation) findViewById(R.id.tender_connection_head_navigation);
        head_navigation.setBackImageResource(R.drawable.back);
        head_navigation.setText("联系TA");

        mEditText = (EditText) findViewById(R.id.tender_connection_edit);
        send = (TextView) findViewById(R.id.tender_connection_send);
        addPic = (ImageView) findViewById(R.id.tender_connection_add_pic);
    }

    private void setListener() {
        head_navigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The pop-up's two callbacks (listeren) start the camera or the gallery picker.
        addPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.hideSoftInputFromWindow(mContext, mEditText);
                // 实例化PicPopupWindow
                PicPopupWindow menuWindow = new PicPopupWindow(ConnectionActivity.this, null, listeren);

                // 显示窗口
                menuWindow.showAtLocation((View) ConnectionActivity.this.findViewById(R.id.tender_connection_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The send button only sends text that Util.isNotBlank accepts; blank text gets a
                // toast and no request.
                if (Util.isNotBlank(mEditText.getEditableText().toString())) {
                    sendType = 2;// 设置接口类型
                    // 发送文字消息
                    sendRequest();
                    // Must come after sendRequest, which reads mEditText into the "message"
                    // parameter; clearing first would send an empty message.
                    mEditText.setText("");// 清空

                } else {
                    Toast.makeText(mContext, "发送消息不能为空", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The argument decides whether pull-to-load-more is enabled; the adapter reports loaded images
     * through the callback below.
     */
    @Override
    public void initListView(boolean b) {
        mListView = (XListView) findViewById(R.id.tender_connection_listview);
        mListView.setXListViewListener(this);
        mListView.setPullLoadEnable(b);// 设置加载更多是否可见
        // 初始化数据
        adapter = new ConnectionAdapter(uid, mContext, new ImageCallbackListener() {
            @Override
            public void imageLoaded(Bitmap bitmap, Object tag) {
                // findViewWithTag returns null when no row in the list carries the tag, so the
                // bitmap is dropped for rows no longer shown.
                ImageView imageView = (ImageView) mListView.findViewWithTag(tag);
                if (tag != null && imageView != null) {
                    // A tag that starts with a digit gets a round bitmap, others are set as
                    // loaded: a tag "3…" is rounded, a tag "h…" is not.
                    if (Util.isNumeric(tag.toString().substring(0, 1))) {
                        imageView.setImageBitmap(ImageHelper.toRoundBitmap(bitmap));
                    } else {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        });
        mListView.setAdapter(adapter);
    }

    @Override
    public void sendRequest() {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("uid", uid);
        parameters.put("token", token);
        parameters.put("info_id", info_id);

        String url = null;
        switch (sendType) {
        case 1:
            parameters.put("currentPage", String.valueOf(currentPage));
            parameters.put("count", Constant.PAGE_COUNT);
            parameters.put("doctorId", uid);
            parameters.put("patientId", patientId);
            url = new StringBuilder(Constant.url).append(Constant.contactRecord).toString();
            break;
        case 2:
            parameters.put("reply_uid", patientId);
            parameters.put("message", mEditText.getText().toString());
            url = new StringBuilder(Constant.url).append(Constant.replay).toString();
            break;
        case 3:
            parameters.put("type", "2");
            parameters.put("order", info_id);
            url = new StringBuilder(Constant.url).append(Constant.tenderContact).toString();
            break;
        }

        Params params = new Params();
        // Only the type 3 call runs without a progress indicator.
        if (sendType == 3) {
            params.isShowProgress = false;
        } else {
            params.isShowProgress = true;
        }
        // Setting this activity as listener makes the response arrive in onGetResult.
        params.listener = this;
        params.url = url;
        params.params = parameters;
        new NetWorkTask().executeProxy(params);
    }

    @Override
    public void onGetResult(Object data, int sendTag) {
        super.onGetResult(data, sendTag);
        if (data != null) {
            switch (sendType) {
            case 1:
                ConnectionResInfo resInfo = (ConnectionResInfo) DataHelper.parserJsonToObj(data, ConnectionResInfo.class);
                // A null response or null data leaves the list unchanged.
                if (resInfo != null && resInfo.getData() != null) {
                    lastPage = resInfo.getLastPage();
                    if (isClear) {
                        adapter.clearData();
                    }
                    adapter.setList(resInfo.getData());
                    adapter.notifyDataSetChanged();
                    // Scrolls to the end of the list after a page is shown.
                    mListView.setSelection(adapter.getCount());
                }
                break;
            case 2:// 发送消息返回
                // After a reply or the type 3 request, the record is fetched again as type 1,
                // from its first page.
                sendType = 1;
                currentPage = 1;
                sendRequest();
                isClear = true;
                break;
            case 3:
                sendType = 1;
                sendRequest();
                isClear = true;
                break;
            }
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        Log.i(TAG, "刷新最新");
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 停止刷新
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();
        Log.i(TAG, "加载更多");
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 停止刷新
                onLoad();
            }
        }, 1000);
    }

    /**
     * Turns off clearing and asks for the next page while one remains. For example, with
     * currentPage 1 and lastPage equal to NOT_LAST_PAGE, page 2 is requested; otherwise a toast
     * says loading is complete. Both list indicators are stopped in either case.
     */
    private void onLoad() {
        isClear = false;
        sendType = 1;
        if (Constant.NOT_LAST_PAGE.equals(lastPage)) {
            currentPage++;
            sendRequest();
        }
        else {
            Toast.makeText(mContext, "数据加载完毕", Toast.LENGTH_SHORT).show();
        }

        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime(new Date());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                Bundle extras = data.getExtras();
                picPath = Util.getTaskPictrue(extras);
                myHandler.sendEmptyMessage(1);
            } else if (requestCode == 2) {
                Uri selectedImage = data.getData();
                picPath = Util.getSelectPictrue(mContext, selectedImage);
                myHandler.sendEmptyMessage(1);
            }
        }
    }

    // ///////////////////Handler回调////////////////////////
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                // 发送图片请求
                sendType = 2;
                sendPicRequest();
                break;
            case 2:
                Toast.makeText(ConnectionActivity.this, "发送成功", 500).show();
                picPath = null;
                // 重新获取联系记录
                sendType = 1;
                currentPage = 1;
                sendRequest();
                isClear = true;
                break;
            case 3:
                Toast.makeText(ConnectionActivity.this, "发送失败", 500).show();
                break;
            case 4:
                Toast.makeText(ConnectionActivity.this, "发送成功,但图片发表失败", 500).show();
                break;
            case 5:
                Toast.makeText(ConnectionActivity.this, "数据不完整发送失败", 500).show();
                break;
            }
        }
    };

    /**
     * Field initializers run before onCreate, so the first sendRequest from onCreate is the type 3
     * call.
     */
    private int sendType = 3; // 标识接口调用 3
    /**
     * Read only in onGetResult type 1: true clears the adapter before the page is added. It is
     * true after a reply or the first call and false after onLoad.
     */
    private boolean isClear = false; // 是否清空原有数据
    /**
     * takePic starts the camera only when Util.isEnvironment passes; selectPic always opens the
     * gallery picker.
     */
    PicPopListeren listeren = new PicPopListeren() {
        @Override
        public void takePic() {
            if (Util.isEnvironment(ConnectionActivity.this)) {
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, 1);
            }
        }

        @Override
        public void selectPic() {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 2);
        }
    };
}
