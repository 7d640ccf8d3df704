/*
 * Shows one consultation thread as a pageable message list and lets the user reply with text or a
 * picture. onResume clears the list and requests page 1 from askByMe; onGetResult parses each
 * page, appends it to the shared beans list and hands that list to mHandler, which rebinds the
 * XListView, while onLoadMore asks for the next page until the server reports the last one. Text
 * replies go through sendMessage and BasicAsyncTask, and pictures from the camera or gallery go
 * through onActivityResult and a multipart upload in mHandler case 4. Both reply paths reload
 * through onResume on success and show a toast on failure, and mHandler's message codes 1 to 4
 * link the network callbacks to the views.
 */
package com.obnovan.wzt.main.example;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.obnovan.wzt.callback.PicPopListeren;
import com.obnovan.wzt.custom.view.HeadNavigation;
import com.obnovan.wzt.custom.view.PicPopupWindow;
import com.obnovan.wzt.custom.view.listview.XListView;
import com.obnovan.wzt.http.BasicAsyncTask;
import com.obnovan.wzt.http.BasicTaskListeren;
import com.obnovan.wzt.http.NetWorkTask;
import com.obnovan.wzt.http.bean.Params;
import com.obnovan.wzt.main.example.model.ConsultationMessage;
import com.obnovan.wzt.main.me.adapter.ConsultationMessageAdapter;
import com.obnovan.wzt.tool.Constant;
import com.obnovan.wzt.tool.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pull-down (onRefresh) only updates the header time; pull-up (onLoadMore) is what fetches further
 * pages.
 */
public class ConsulationQuestionActivity extends BaseActivity implements XListView.IXListViewListener {
    // 上下文
    private Context mContext;

    private String info_id;
    /**
     * Read from the launching Intent in initData; patientId is sent as reply_uid on both reply
     * paths and as patientId when listing, and doctor_id decides whether the reply controls are
     * shown.
     */
    private String patientId;
    private String doctor_id;
    private String doctor_name;

    // listview
    private XListView mListView;
    /**
     * Shown only when the logged-in uid equals doctor_id; otherwise it is gone and
     * consult_question_ly is collapsed as well.
     */
    private LinearLayout lay;
    private ConsultationMessageAdapter mAdapter;
    /**
     * Once the first page has been delivered this is the same list object as beans, so clearing or
     * growing one changes the other.
     */
    private ArrayList<ConsultationMessage> mDatas;

    private EditText sendContent;//发送消息框
    private ImageView addImg, navi_back;
    private TextView sendBut, navi_title, navi_right_tv;//发送标签
    /**
     * Trimmed text of the input box at the moment the send button is pressed.
     */
    private String message;//消息内容

    private String uid, token, consulationId, question;

    private LinkedList<String> data;
    private LinearLayout consult_question_ly;
    int i = 1;
    Handler handler = new Handler();
    /**
     * Local file path of the picture from onActivityResult; it stays set between picks, and
     * mHandler case 4 uploads whatever it holds.
     */
    private String picPath;//拍摄图片的路径

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consulation_question);
        mContext = getApplicationContext();

        // initView must run first, because setListener and initData both use the views it looks
        // up; the first page is loaded later by onResume, which follows onCreate.
        initView();
        setListener();
        initData();
    }

    private HeadNavigation head_navigation;

    /**
     * 初始化控件
     */
    private void initView() {
        navi_title = (TextView) findViewById(R.id.navi_title);
        navi_right_tv = (TextView) findViewById(R.id.navi_right_tv);
        navi_back = (ImageView) findViewById(R.id.navi_back);
        navi_back.setImageResource(R.drawable.back);
        mListView = (XListView) findViewById(R.id.consult_question_listview);
        sendBut = (TextView) findViewById(R.id.consult_question_send);
        addImg = (ImageView) findViewById(R.id.consult_question_add_img);
        sendContent = (EditText) findViewById(R.id.consult_question_content);
        consult_question_ly = (LinearLayout) findViewById(R.id.consult_question_ly);
        lay = (LinearLayout) findViewById(R.id.lay);
        // Registers this activity so the list's pull-down calls onRefresh and its pull-up calls
        // onLoadMore, which pull-up loading enables below.
        mListView.setXListViewListener(this);
        mListView.setPullLoadEnable(true);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // uid and token come from the "user_info" preferences and stay null until the user has
        // logged in.
        SharedPreferences preferences = getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        uid = preferences.getString("uid", null);
        token = preferences.getString("token", null);
        if (getIntent() != null) {
            consulationId = getIntent().getStringExtra("info_id");
            patientId = getIntent().getStringExtra("patientId");
            doctor_id = getIntent().getStringExtra("doctor_id");
            doctor_name = getIntent().getStringExtra("doctor_name");
            // consulationId, not the info_id field, is what every request below sends as "info_id".
            System.out.println("====>" + consulationId + "," + patientId);
        }
        // Sizes are in scale-independent pixels: 22sp for the title and 18sp for the right-hand
        // label.
        navi_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        navi_right_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // The literal string "null" is treated like a missing extra; a doctor_name of X gives the
        // title X的回答, otherwise the plain 回答 is shown.
        if(doctor_name==null||doctor_name.equals("null")){
            navi_title.setText("回答");
        }else{
            navi_title.setText(doctor_name + "的回答");
        }
        // The input area is offered only to the doctor of this consultation: when uid equals
        // doctor_id lay is shown, otherwise lay is gone and consult_question_ly is given a 0 x 0
        // size. doctor_id must be non-null here, since equals is called on it.
        if (doctor_id.equals(uid)){
            lay.setVisibility(View.VISIBLE);
        }else{
            lay.setVisibility(View.GONE);
            ViewGroup.LayoutParams linearParams = consult_question_ly.getLayoutParams();
            linearParams.height = 0;
            linearParams.width = 0;
            consult_question_ly.setLayoutParams(linearParams);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // mDatas is the same list instance as beans (see handler case 1). Clearing it empties the
        // accumulated pages, and the reload starts again at page 1, so no rows are lost or repeated.
        if (mDatas != null) {
            mDatas.clear();
        }
        currentPage = 1;
        sendRequest();
    }

    /**
     * 设置控件的监听
     */
    private void setListener() {
        navi_back.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                finish();
            }
        });
        sendBut.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                // Whitespace-only input trims to an empty string, which only shows the reminder
                // toast and sends nothing.
                message = sendContent.getText().toString().trim();
                if (!message.equals("")) {
                    sendMessage(message);
                } else {
                    Toast.makeText(ConsulationQuestionActivity.this, "请输入咨询信息!", Toast.LENGTH_SHORT).show();
                }

            }
        });
        addImg.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                // Hides the soft keyboard before the picture menu appears, then shows
                // PicPopupWindow at the bottom centre of the add_consulation view, with
                // listerenPic receiving the user's choice.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(addImg.getWindowToken(), 0);
                PicPopupWindow menuWindow = new PicPopupWindow(
                        ConsulationQuestionActivity.this, null, listerenPic);
                menuWindow.showAtLocation((View) findViewById(R.id.add_consulation),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        navi_right_tv.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

            }
        });

    }

    /**
     * 监听使用点击的是相册的图片还是相机拍摄的图片
     */
    PicPopListeren listerenPic = new PicPopListeren() {
        // Shared by both callbacks; each call replaces it with a fresh Intent before starting the
        // picker.
        private Intent intent;

        @Override
        public void takePic() {
            // The camera is launched only when Util.isEnvironment returns true; otherwise the tap
            // does nothing.
            if (Util.isEnvironment(ConsulationQuestionActivity.this)) {
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Request code 1 marks a camera result in onActivityResult.
                startActivityForResult(intent, 1);
            }
        }

        @Override
        public void selectPic() {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Request code 2 marks a gallery result in onActivityResult.
            startActivityForResult(intent, 2);

        }
    };

    /**
     * 处理拍照（1）或相册选图（2）的返回结果，得到图片路径后上传
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("resultCode----" + resultCode);
        // A cancelled pick leaves picPath unchanged and sends nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // Camera results are read from the returned extras and gallery results from the
                // content URI; both end with a path in picPath.
                Bundle bundle = data.getExtras();
                picPath = Util.getTaskPictrue(bundle);
                System.out.println("成功" + picPath);
                // Posting message 4 hands the upload to mHandler instead of starting it here.
                mHandler.sendEmptyMessage(4);
            } else if (requestCode == 2) {
                Uri selectedImage = data.getData();
                picPath = Util.getSelectPictrue(this, selectedImage);
                System.out.println("成功1" + picPath);
                mHandler.sendEmptyMessage(4);
            }
        }
    }

    /**
     * 向服务器发送消息请求
     *
     * @param content
     */
    protected void sendMessage(String content) {
        // Text replies are posted to the replay endpoint as form pairs; the picture upload in
        // mHandler case 4 uses the same endpoint.
        String prefixurl = Constant.url + "/DoctorConsultation/replay";
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("info_id", consulationId));
        params.add(new BasicNameValuePair("uid", uid));
        params.add(new BasicNameValuePair("reply_uid", patientId));

        params.add(new BasicNameValuePair("message", content));
        params.add(new BasicNameValuePair("token", token));
        // An empty pic marks a text-only reply; picture replies send a file under pic and no
        // message field.
        params.add(new BasicNameValuePair("pic", ""));

        // The task reports back through listener.serverResult.
        new BasicAsyncTask(this, prefixurl, params, listener, "consulationlist").execute();
    }

    /**
     * 服务器返回的消息请求的处理
     */
    BasicTaskListeren listener = new BasicTaskListeren() {
        @Override
        public void serverResult(String strResult, String uid) {

            // A null result leads to neither a reload nor a toast.
            if (strResult != null) {
                System.out.println("追问json:" + strResult);
                try {
                    JSONObject jsonObject = new JSONObject(strResult);
                    String data = jsonObject.getString("data");
                    String msg = jsonObject.getString("msg");
                    // Only a msg equal to Constant.SUCCESS counts as sent: message 2 reloads the
                    // list and anything else posts 3 for the failure toast.
                    if (msg.equals(Constant.SUCCESS)) {
                        mHandler.sendEmptyMessage(2);
                    } else {
                        mHandler.sendEmptyMessage(3);
                    }

                } catch (JSONException e) {
                    // A reply that is not JSON, or lacks the data or msg key, is only logged and
                    // the user sees nothing.
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * 中转处理
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        // Runs on the main thread: 1 binds a delivered page list, 2 follows a successful text
        // reply, 3 reports a failed send and 4 uploads the picture at picPath.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mDatas = (ArrayList<ConsultationMessage>) msg.obj;
                    if (mDatas != null) {
                        // A new adapter is built for each delivered page instead of updating the
                        // old one, since mDatas is the whole accumulated list; the
                        // notifyDataSetChanged below uses mAdapter.
                        mAdapter = new ConsultationMessageAdapter(ConsulationQuestionActivity.this, mDatas, uid);
                        mListView.setAdapter(mAdapter);
                        // Selecting position size, one past the last row index, scrolls to the
                        // newest message.
                        mListView.setSelection(mDatas.size());//滚动到最后一条消息
                    }

                    mAdapter.notifyDataSetChanged();
                    // Ends the pull-up footer state that onLoadMore started.
                    mListView.stopLoadMore();
                    break;
                case 2:
                    // The input box is cleared only after the server accepts the reply, so a
                    // failed send keeps the typed text for a retry.
                    sendContent.setText("");
                    // onResume is called directly to clear the list and reload from page 1, so the
                    // new reply appears in the thread.
                    onResume();
                    break;
                case 3:
                    Toast.makeText(ConsulationQuestionActivity.this, "发送失败,请重试!", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    // With no picture path nothing is uploaded and no toast is shown.
                    if (picPath != null) {
                        String prefixurl = Constant.url + "/DoctorConsultation/replay";
                        RequestParams params = new RequestParams();
                        params.addBodyParameter("info_id", consulationId);
                        params.addBodyParameter("uid", uid);
                        params.addBodyParameter("reply_uid", patientId);
                        params.addBodyParameter("token", token);
                        // The picture goes as a multipart file body read from picPath.
                        params.addBodyParameter("pic", new File(picPath));

                        System.out.println("info_id" + consulationId
                                + ",uid" + uid + ",reply_uid" + patientId + ",pic" + picPath);

                        HttpUtils http = new HttpUtils();
                        // HttpUtils sends the POST asynchronously; its callback posts 3 on a
                        // network failure or otherwise checks the reply's msg.
                        http.send(HttpRequest.HttpMethod.POST,
                                prefixurl, params,
                                new RequestCallBack<String>() {

                                    @Override
                                    public void onFailure(HttpException error,
                                                           String msg) {
                                        mHandler.sendEmptyMessage(3);
                                    }

                                    @Override
                                    public void onSuccess(ResponseInfo<String> responseInfo) {
                                        System.out.println("提交:    "+responseInfo.result);
                                        try {
                                            JSONObject object = new JSONObject(
                                                    responseInfo.result.toString());
                                            String resultMsg = object.getString("msg");
                                            if (resultMsg.equals(Constant.SUCCESS)) {
                                                // A successful upload reloads the list the same way
                                                // a text reply does; a failure shows the same toast.
                                                onResume();
                                            } else {
                                                mHandler.sendEmptyMessage(3);
                                            }
                                        } catch (JSONException e) {
                                            // A reply that is not JSON or lacks msg is only
                                            // logged, without the failure toast.
                                            e.printStackTrace();
                                        }


                                    }
                                });
                    }
                    break;
            }
        }
    };
    /**
     * Kept as the server's text and compared with Constant.IS_LAST_PAGE in onLoadMore.
     */
    private String lastpage = "0";

    /**
     * 发送请求到服务器，获取聊天消息的集合
     */
    public void sendRequest() {
        // Fetches one page of the thread; the activity is the network task's listener and each
        // page is parsed in onGetResult. No progress dialog is shown because isShowProgress is
        // false.
        String prefixurl = Constant.url + "/DoctorConsultation/askByMe";
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("info_id", consulationId);
        requestParams.put("uid", uid);
        requestParams.put("doctorId", doctor_id);
        requestParams.put("patientId", patientId);
        // currentPage is advanced by onLoadMore and set back to 1 by onResume, which clears the list.
        requestParams.put("currentPage", currentPage + "");
        requestParams.put("token", token);
        Params params = new Params();
        params.isShowProgress = false;
        params.listener = this;
        params.url = prefixurl;
        params.params = requestParams;
        new NetWorkTask().executeProxy(params);
    }

    //设置一个全局变量和一个标志
    private int currentPage = 1;
    private int flag = 1;
    /**
     * Collects every page received since the last onResume; each onGetResult appends to it and
     * re-sends the whole list, so page 2's rows follow page 1's.
     */
    private List<ConsultationMessage> beans = new ArrayList<ConsultationMessage>();

    @Override
    public void onGetResult(Object result, int iError) {
        super.onGetResult(result, iError);
        // A null result (a reply that is not JSON) and a literal "null" body are ignored.
        String _result = String.valueOf(result);
        if (_result != null && !_result.equals("null")) {
            try {
                JSONObject jsonObject = new JSONObject(_result);
                String data = jsonObject.getString("data");
                System.out.println("回复内容列表json:" + data);
                // "lastPage" of "0" means there is nothing more to load (see onLoadMore). This is
                // the only place lastpage is set after its initial "0".
                lastpage = jsonObject.getString("lastPage");
                System.out.println("是否为最后一页:" + lastpage);
                // data holds the message array as a JSON string, so it is parsed a second time; an
                // entry missing any of the seven keys throws, the page is not shown, and entries
                // parsed before it stay in beans.
                JSONArray jsonArray = new JSONArray(data);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject temp = (JSONObject) jsonArray.get(i);
                    ConsultationMessage bean = new ConsultationMessage();
                    bean.setAvatar(temp.getString("avatar"));
                    bean.setId(temp.getString("id"));
                    bean.setMessage(temp.getString("message"));
                    bean.setPic_url(temp.getString("pic_url"));
                    bean.setThumb_avatar(temp.getString("thumb_avatar"));
                    bean.setTime(temp.getString("time"));
                    bean.setUid(temp.getString("uid"));
                    beans.add(bean);
                }
                // Message.obtain takes a pooled Message, and sending it through mHandler moves the
                // list update onto mHandler's thread.
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = beans;
                mHandler.sendMessage(msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRefresh() {
        // Pull-down loads nothing new: it only stamps the refresh time and closes the header.
        mListView.setRefreshTime(new Date());// 结束后改变时间
        mListView.stopRefresh();// 停止刷新
    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();
        // Until a first page has been received lastpage stays "0", so nothing more is asked for.
        if (!lastpage.equals(Constant.IS_LAST_PAGE)) {// 不等于0表示可以上拉加载数据
            // For example, after page 1 a pull-up requests page 2, and its rows are appended to
            // beans.
            currentPage = currentPage + 1;
            sendRequest();
        } else {
            Toast.makeText(this, "当前已是最后一页", Toast.LENGTH_SHORT).show();
            mListView.stopLoadMore();
            mListView.stopRefresh();
        }
    }

}
