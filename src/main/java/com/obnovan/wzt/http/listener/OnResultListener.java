/*
 * NetWorkTask calls this with the response text and code 0, or with null and code 100 for non-JSON
 * text.
 */
package com.obnovan.wzt.http.listener;

public interface OnResultListener{
    public void onGetResult(Object result, int errorCode);
}
