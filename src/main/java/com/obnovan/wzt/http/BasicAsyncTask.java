/*
 * Runs one form-encoded POST off the UI thread and hands the response text to a BasicTaskListeren
 * along with the caller's type tag. The constructor shows a LoadingDialog at once. doInBackground
 * checks connectivity, posts the name-value pairs as UTF-8, and returns either the body or a small
 * JSON object whose msg is Constant.NO_NET or Constant.SERVER_ERROR. onPostExecute closes the
 * dialog and sends responses whose msg is 123 or 129 to NetUtil.showLoginMes instead of the
 * listener; for the rest it strips an empty data entry before delivering them.
 */
package com.obnovan.wzt.http;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.obnovan.wzt.custom.view.LoadingDialog;
import com.obnovan.wzt.tool.Constant;
import com.obnovan.wzt.tool.NetUtil;
import com.obnovan.wzt.tool.Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class BasicAsyncTask extends AsyncTask<String, String, String> {

    private List<BasicNameValuePair> params;
    private String url;
    private Context context;
    private BasicTaskListeren listeren;
    private String type;

    private LoadingDialog dialog;

    /**
     * Shows the dialog on the thread that constructs the task, so it appears before execute is
     * called; each return path of doInBackground cancels it, and onPostExecute cancels it again.
     */
    public BasicAsyncTask(Context context, String url, List<BasicNameValuePair> pm, BasicTaskListeren listeren, String type) {
        this.context = context;
        this.url = url;
        this.params = pm;
        this.listeren = listeren;
        this.type = type;
        dialog = new LoadingDialog(context);
        dialog.show();
    }

    @Override
    protected void onPostExecute(String result) {
        if (dialog != null) {
            dialog.cancel();
        }
        // With a null listener the response is dropped and only the dialog is closed.
        if (listeren != null) {
            try {
                if (Util.jsonValidate(result.toString())) {
                    JSONObject obj = new JSONObject(result.toString());
                    String data = obj.optString("data");
                    String msg = obj.optString("msg");
                    // These two msg codes never reach the listener; context must be an Activity
                    // here or the cast throws.
                    if ("123".equals(msg) || "129".equals(msg)) {
                        NetUtil.showLoginMes((Activity)context);
                    } else {
                        String temp = result;
                        if (!Util.isNotBlank(data)) {
                            // Removes the empty data entry so the listener sees no data key, e.g.
                            // {"msg":"x","data":"","n":1} becomes {"msg":"x","n":1}; the text is
                            // matched literally, so it is only cut when a comma follows it.
                            temp = result.toString().replace("\"data\":\"\",", "");
                        }
                        listeren.serverResult(temp, type);
                    }

                } else {
                    // Text that fails Util.jsonValidate is reported only by this toast; the
                    // listener is not called.
                    Toast.makeText(context, "服务器返回数据错误", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected String doInBackground(String... arg) {
        // Without a network no request is made; the result carries msg Constant.NO_NET, which the
        // listener receives like any server reply.
        if (!Util.isNetworkConnected(context)) {
            JSONObject errorObj = new JSONObject();
            try {
                errorObj.put("msg", Constant.NO_NET);

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            if (dialog != null) {
                dialog.cancel();
            }
            return errorObj.toString();
        }
        HttpPost httpRequest = new HttpPost(url);
        try {
            // If UTF-8 encoding fails, the exception is printed and the POST goes out with no
            // body.
            httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpResponse httpResponse = null;
        HttpClient httpClient = new DefaultHttpClient();
        try {
            httpResponse = httpClient.execute(httpRequest);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Only status 200 returns the body. Any other status, no response after an exception, or a
        // body that can't be read, yields {"msg":"4044"}.
        if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            String strResult = null;
            try {
                strResult = EntityUtils.toString(httpResponse.getEntity());
                if (dialog != null) {
                    dialog.cancel();
                }
                return strResult;
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The body is read into strResult before this shutdown runs, so the returned
                // string stays valid after the connection closes.
                httpClient.getConnectionManager().shutdown();
            }

        } else {
            httpClient.getConnectionManager().shutdown();
            JSONObject returnObj = new JSONObject();
            try {
                returnObj.put("msg", Constant.SERVER_ERROR);
                if (dialog != null) {
                    dialog.cancel();
                }
                return returnObj.toString();

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // Reached when reading the 200 body throws, or when building the error object fails.
        return "{\"msg\":\"" + Constant.SERVER_ERROR + "\"}";
    }

}
