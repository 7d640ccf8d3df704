/*
 * Drives the forgotten-password screen: one button asks the server to send a code to an 11-digit
 * phone number, the other submits phone and code. Both requests run through BasicAsyncTask with
 * this activity's listeren, which stores the reply in result and posts message 1 or 2 to myHandler
 * according to the type tag. The handler turns the reply's msg into toasts. When the second
 * request succeeds, it saves token and uid to the user_info preferences and opens
 * PasswordResetActivity. A result code of 1 from that screen is passed back to this screen's
 * caller.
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
import com.obnovan.wzt.tool.Constant;
import com.obnovan.wzt.tool.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends Activity {
    private Context context = this;
    private HeadNavigation head_navigation;
    private TextView forget_next, get_code;
    private EditText phone_et, input_code;
    private Intent intent;
    /**
     * Written by listeren and read by myHandler when the message is handled; each new reply
     * overwrites them.
     */
    private String result, typeBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.forget_password);
        initView();
        listeren();
    }

    public void initView() {
        head_navigation = (HeadNavigation) findViewById(R.id.forget_head_navigation);
        head_navigation.setBackImageResource(R.drawable.back);
        head_navigation.setText("忘记密码");

        forget_next = (TextView) findViewById(R.id.forget_next);
        get_code = (TextView) findViewById(R.id.forget_get_code);
        phone_et = (EditText) findViewById(R.id.forget_password_et);
        input_code = (EditText) findViewById(R.id.forget_input_code);

    }

    public void listeren() {
        // Closes the screen on finger-up; returning true consumes every touch, so no click
        // listener on the view fires.
        head_navigation.getBack().setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        finish();
                        break;
                }
                return true;
            }
        });
        get_code.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        get_code.setBackgroundResource(R.drawable.login_press);
                        break;
                    case MotionEvent.ACTION_UP:
                        get_code.setBackgroundResource(R.drawable.login_no);
                        String url = Constant.url + "/privilege/sverify";
                        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                        String phone = phone_et.getText().toString().trim();
                        // A valid phone here means exactly 11 characters after trimming and
                        // Util.isNumeric true; otherwise only a toast shows and no request is
                        // sent.
                        if (phone != null && phone.length() == 11 && Util.isNumeric(phone)) {
                            params.add(new BasicNameValuePair("mobile", phone));
                            params.add(new BasicNameValuePair("role", "2"));
                            params.add(new BasicNameValuePair("type", "2"));
                            // The tag sverify routes the reply to handler message 1; the loading
                            // dialog appears as soon as the task is constructed.
                            BasicAsyncTask asyTask = new BasicAsyncTask(context, url, params, listeren, "sverify");
                            asyTask.execute();
                        } else {
                            Toast.makeText(ForgetPasswordActivity.this, "请输入有效手机号码", 500).show();
                        }

                        break;
                }
                return true;
            }
        });
        forget_next.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        forget_next.setBackgroundResource(R.drawable.login_press);
                        break;
                    case MotionEvent.ACTION_UP:
                        forget_next.setBackgroundResource(R.drawable.login_no);
                        get_code.setBackgroundResource(R.drawable.login_no);
                        submitNet();
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Sends phone and code for the second step; the code needs at least one character after
     * trimming, and the phone follows the same 11-digit rule as the code request.
     */
    public void submitNet() {
        String url = Constant.url + "/privilege/getPassword";
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        String phone = phone_et.getText().toString().trim();
        String code = input_code.getText().toString().trim();
        if (phone != null && phone.length() == 11 && Util.isNumeric(phone)) {
            if (code != null && code.length() >= 1) {
                params.add(new BasicNameValuePair("mobile", phone));
                params.add(new BasicNameValuePair("role", "2"));
                params.add(new BasicNameValuePair("verif", code));
                // The tag getPassword, like any tag other than sverify, routes the reply to
                // handler message 2.
                BasicAsyncTask asyTask = new BasicAsyncTask(context, url, params, listeren, "getPassword");
                asyTask.execute();
            } else {
                Toast.makeText(ForgetPasswordActivity.this, "请输入验证码", 500).show();
            }

        } else {
            Toast.makeText(ForgetPasswordActivity.this, "请输入有效手机号码", 500).show();
        }

    }

    /**
     * Called from BasicAsyncTask.onPostExecute only for valid JSON whose msg is neither 123 nor
     * 129; it does no parsing itself and leaves the work to myHandler.
     */
    BasicTaskListeren listeren = new BasicTaskListeren() {

        @Override
        public void serverResult(String resultStr, String type) {
            result = resultStr;
            typeBack = type;
            if (type.equals("sverify")) {
                myHandler.sendEmptyMessage(1);
            } else {
                myHandler.sendEmptyMessage(2);
            }

        }
    };
    /**
     * Created without a Looper argument during field initialisation, so it handles messages on the
     * thread that constructs the activity, the UI thread, where toasts and startActivityForResult
     * can run.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msgg) {

            switch (msgg.what) {
                case 1:
                    try {
                        // getString throws if msg is missing; the JSONException is only printed
                        // and no toast shows.
                        JSONObject jsonObject = new JSONObject(result);
                        String msg = jsonObject.getString("msg");
                        // NO_NET and SERVER_ERROR are the values BasicAsyncTask itself puts in msg
                        // when there is no network or the request fails.
                        if (msg.equals(Constant.NO_NET)) {
                            Toast.makeText(ForgetPasswordActivity.this, "当前无网络", 500).show();
                        } else if (msg.equals(Constant.SERVER_ERROR)) {
                            Toast.makeText(ForgetPasswordActivity.this, "服务器异常", 500).show();
                        } else if (msg.equals(Constant.SUCCESS)) {
                            Toast.makeText(ForgetPasswordActivity.this, "获取验证码成功请稍后", 500).show();
                        } else {
                            Toast.makeText(ForgetPasswordActivity.this, "获取验证码失败请重试", 500).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case 2:
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String msg = jsonObject.getString("msg");
                        if (msg.equals(Constant.NO_NET)) {
                            Toast.makeText(ForgetPasswordActivity.this, "当前无网络", 500).show();
                        } else if (msg.equals(Constant.SERVER_ERROR)) {
                            Toast.makeText(ForgetPasswordActivity.this, "服务器异常", 500).show();
                        } else if (msg.equals(Constant.SUCCESS)) {
                            // data is read as text and parsed again, and it must contain token and
                            // uid; commit writes the preferences synchronously before the reset
                            // screen opens.
                            String data = jsonObject.getString("data");
                            JSONObject dataObject = new JSONObject(data);
                            String token = dataObject.getString("token");
                            String uid = dataObject.getString("uid");
                            SharedPreferences sharedPreferences = getSharedPreferences("user_info", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("token", token);
                            editor.putString("uid", uid);
                            editor.commit();
                            intent = new Intent();
                            intent.setClass(ForgetPasswordActivity.this, PasswordResetActivity.class);
                            // Request code 1 is not checked in onActivityResult, which looks only
                            // at resultCode.
                            startActivityForResult(intent, 1);
                        } else if (msg.equals("104")) {
                            Toast.makeText(ForgetPasswordActivity.this, "用户未注册", 500).show();
                        } else if (msg.equals("107")) {
                            Toast.makeText(ForgetPasswordActivity.this, "验证码不正确", 500).show();
                        } else {
                            Toast.makeText(ForgetPasswordActivity.this, "失败请重试", 500).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                default:
                    break;
            }

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the reset screen finishes with result code 1, this screen passes 1 on to its own
        // caller and closes; any other code keeps it open.
        switch (resultCode) {
            case 1:
                setResult(1);
                finish();
                break;
            default:
                break;
        }
    }
}
