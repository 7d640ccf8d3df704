/*
 * Exposes one method, realy, that hands its two id strings straight to the WebListeren passed to
 * the constructor.
 */
package com.obnovan.wzt.listeren;

import android.content.Context;

public class JavaScriptInterface {
    private Context context;
    private WebListeren listeren;

    public JavaScriptInterface(Context context, WebListeren listeren) {
        this.context = context;
        this.listeren = listeren;
    }

    public void realy(String tid, String pid) {
        listeren.realy(tid, pid);
    }
}
