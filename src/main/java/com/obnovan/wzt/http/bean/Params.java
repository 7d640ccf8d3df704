/*
 * Describes one NetWorkTask request: target url, form fields, result listener, and whether a
 * loading dialog shows (true by default).
 */
package com.obnovan.wzt.http.bean;

import com.obnovan.wzt.http.listener.OnResultListener;

import java.util.Map;

public class Params {
    public int type;
    public String url;
    public Map<String, String> params;
    public OnResultListener listener;
    public boolean isShowProgress = true;
}
