/*
 * Stand-in for xUtils' HttpUtils (com.lidroid.xutils), which no registry here serves: only what
 * the app calls. send() posts the RequestParams on a background thread through Apache httpclient
 * (multipart through httpmime as soon as a File is added) and calls back on the main thread.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpUtils {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The method argument is ignored, so every request goes out as a POST with the params as its
     * body, whereas xUtils sends the method it is given; this send also returns nothing, where
     * xUtils returns a handler.
     */
    public <T> void send(HttpRequest.HttpMethod method, final String url, final RequestParams params,
                         final RequestCallBack<T> callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpPost post = new HttpPost(url);
                    post.setEntity(params.toEntity());
                    HttpResponse response = new DefaultHttpClient().execute(post);
                    int status = response.getStatusLine().getStatusCode();
                    String body = EntityUtils.toString(response.getEntity(), "UTF-8");
                    if (status != 200) {
                        fail(callBack, new HttpException("HTTP " + status), body);
                        return;
                    }
                    final ResponseInfo<T> info = new ResponseInfo<T>();
                    @SuppressWarnings("unchecked")
                    T result = (T) body;
                    info.result = result;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(info);
                        }
                    });
                } catch (Exception e) {
                    fail(callBack, new HttpException(e.toString()), e.getMessage());
                }
            }
        }).start();
    }

    private <T> void fail(final RequestCallBack<T> callBack, final HttpException error, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }
}
