/*
 * Sends SDK messages to the Android log at debug or error level, all under the FennoLorSDK tag so
 * they can be filtered together.
 */
package com.fennolor.sdk.util;

import android.util.Log;

/**
 * The SDK's log, under one tag.
 */
public final class LogUtil {
    private static final String TAG = "FennoLorSDK";

    private LogUtil() {
    }

    public static void LogD(String msg) {
        Log.d(TAG, msg);
    }

    public static void LogE(String msg) {
        Log.e(TAG, msg);
    }
}
