/*
 * Receiver for the tid and pid strings that JavaScriptInterface.realy forwards unchanged.
 */
package com.obnovan.wzt.listeren;

public interface WebListeren {
    void realy(String tid, String pid);
}
