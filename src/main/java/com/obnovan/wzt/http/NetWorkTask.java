/*
 * Posts a Params request through HttpClientUtil on a background thread and delivers the response
 * to the request's OnResultListener. Callers start it with executeProxy, which uses the listener
 * as the Activity context, checks the network, optionally shows a LoadingDialog, then executes.
 * onPostExecute closes the dialog and routes msg codes 123 and 129 to NetUtil.showLoginMes.
 * Otherwise it strips an empty data entry and passes the text with code 0, or null with code 100.
 */
package com.obnovan.wzt.http;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.obnovan.wzt.base.BaseActivity;
import com.obnovan.wzt.custom.view.LoadingDialog;
import com.obnovan.wzt.http.bean.Params;
import com.obnovan.wzt.http.listener.OnResultListener;
import com.obnovan.wzt.main.example.tabhost.ConsulationActivity;
import com.obnovan.wzt.main.example.tabhost.TenderActivity;
import com.obnovan.wzt.tool.NetUtil;
import com.obnovan.wzt.tool.Util;
import com.obnovan.wzt.tool.cache.HttpClientUtil;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class NetWorkTask extends AsyncTask<Params, Integer, Object> {
    private OnResultListener onResultListener;
    private Context mContext;
    private LoadingDialog loadingDialog;

    @Override
    protected Object doInBackground(Params... params) {
        HttpClientUtil ht = new HttpClientUtil();
        String postResult = null;
        try {
            // Only the first Params is used; on either exception postResult stays null, which
            // onPostExecute treats as nothing to deliver.
            postResult = ht.sendPost(params[0].url, params[0].params);
        } catch (ClientProtocolException e) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, "服务器连接异常", Toast.LENGTH_SHORT).show();
                }
            });
            e.printStackTrace();
        } catch (IOException e) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, "网络不给力", Toast.LENGTH_SHORT).show();
                }
            });
            e.printStackTrace();
        }
        return postResult;
    }

    @Override
    protected void onPostExecute(Object result) {
        if (onResultListener != null) {
            if (loadingDialog != null)
                loadingDialog.dismiss();
            // A null result from a failed request ends here after the dialog closes; the listener
            // is not called.
            if (result == null)
                return;
            // 0 means the text is valid JSON and is delivered; 100 means it failed
            // Util.jsonValidate and the listener receives null.
            int resultFlag = 0;
            JSONObject obj = null;
            try {
                if (Util.jsonValidate(result.toString())) {
                    obj = new JSONObject(result.toString());
                    String data = obj.optString("data");
                    String msg = obj.optString("msg");
                    if ("123".equals(msg) || "129".equals(msg)) {
                        NetUtil.showLoginMes((Activity)mContext);
                        return;
                    } else {
                        if (!Util.isNotBlank(data)) {
                            // The same literal removal as BasicAsyncTask: the exact text
                            // "data":"", with its comma is cut when data is blank.
                            result = result.toString().replace("\"data\":\"\",", "");
                        }
                    }
                } else {
                    Toast.makeText(mContext, "服务器返回数据错误", Toast.LENGTH_SHORT).show();
                    resultFlag = 100;
                }
                onResultListener.onGetResult(resultFlag == 100 ? null : result, resultFlag);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Only a listener that is a BaseActivity starts the task; any other listener, or no network,
     * returns null and nothing runs.
     */
    public final AsyncTask<Params, Integer, Object> executeProxy(Params... params) {
        if (params[0].listener instanceof BaseActivity) {
            onResultListener = params[0].listener;
            mContext = (BaseActivity) params[0].listener;
            if (NetUtil.checkNetType(mContext)) {
                if (Boolean.valueOf(params[0].isShowProgress)) {
                    if (params[0].listener instanceof TenderActivity || params[0].listener instanceof ConsulationActivity) {
                        // For these two activities the dialog is built on the parent Activity, and
                        // mContext keeps that parent for later toasts and the login prompt.
                        mContext = ((Activity) params[0].listener).getParent();
                    }
                    loadingDialog = new LoadingDialog(mContext);
                    loadingDialog.show();
                }
                return super.execute(params);
            }
            Toast.makeText(mContext, "网络连接失败，请检查重试", Toast.LENGTH_LONG).show();
        }
        return null;
    }


}
