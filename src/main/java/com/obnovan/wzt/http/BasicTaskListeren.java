/*
 * Callback that receives the response text and the type tag the caller gave BasicAsyncTask.
 */
package com.obnovan.wzt.http;

public interface BasicTaskListeren {
    public void serverResult(String result, String type);
}
