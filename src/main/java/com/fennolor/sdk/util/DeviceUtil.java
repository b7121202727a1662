/*
 * Reads device and network facts from platform services and build constants and returns each as a
 * string or a boolean. Every method stands alone and takes the context only to reach a system
 * service or the resources.
 */
package com.fennolor.sdk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Device facts that the SDK sends with its requests.
 */
public final class DeviceUtil {

    private DeviceUtil() {
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service gives null, which both callers treat as having no
        // network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // An active network that is still connecting counts as unavailable.
        return info != null && info.isConnected();
    }

    /** The device's total memory in bytes. */
    public static String getSystemMemory(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        // Returned as decimal text, not as a number.
        return String.valueOf(info.totalMem);
    }

    /** The type of the active network ("WIFI", "MOBILE", ...), or "" without one. */
    public static String getNetworkAccess(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info == null ? "" : info.getTypeName();
    }

    /** "pad" on a large screen, else "phone". */
    public static String getDeviceType(Context context) {
        // The mask keeps only the screen-size bits. LARGE and XLARGE give "pad"; SMALL, NORMAL and
        // UNDEFINED give "phone".
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "pad" : "phone";
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getAndroidSysVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceCarrier(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service and a null operator name both give "".
        return manager == null ? "" : StringUtil.formatString(manager.getNetworkOperatorName());
    }
}
