/*
 * Wraps an asynchronous form POST in one static call: each call builds a new HttpPostAsync with
 * the url, the fields and the listener, and executes it.
 */
package com.fennolor.sdk.http;

import java.util.Hashtable;

/**
 * 网络请求入口
 */
public final class HttpUtil {

    private HttpUtil() {
    }

    /**
     * Posts the form fields off the main thread; the listener is called on the main thread.
     */
    public static void httpPostAsync(String url, Hashtable<String, String> params, HttpResponseListener listener) {
        new HttpPostAsync(url, params, listener).execute();
    }
}
