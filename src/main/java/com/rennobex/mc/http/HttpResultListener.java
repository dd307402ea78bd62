/*
 * Callback that receives each finished HttpResult from HttpAsyncRequest on the UI thread.
 */
package com.rennobex.mc.http;

/**
 * interface HttpResultListener
 */
public interface HttpResultListener {
    void onRequestComplete(HttpResult result);
}
