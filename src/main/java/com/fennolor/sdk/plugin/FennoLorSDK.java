/*
 * Drives the SDK session from the game's activity. init loads the settings and the account store,
 * then fetches a request signature. login either opens the login screen or, once checkSignature
 * has a valid signature, posts the saved token. All state lives in static fields that are shared
 * with the SDK's activities and response handlers, so init must run first: login, getDeviceId and
 * the resource helpers read mContext and mAccountInfo. The dialog helpers keep one dialog on
 * screen through the dialog field. getHttpDnsIps retries the signature fetch through a numeric
 * address.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.util.AccountKey;
import com.fennolor.sdk.util.AccountSaveInfo;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import org.json.JSONArray;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The SDK's entry points for the game (init, login) and the state and helpers its handlers share.
 * The game's listener gets 10000 when the signature has arrived, -9999 when no server answered,
 * 11 with the login fields after a registration, and 1 with the account after a login.
 */
public final class FennoLorSDK {
    /**
     * Set by init and read by every helper below that needs a Context or resources, so those
     * helpers need init to have run.
     */
    public static Activity mContext;
    /**
     * May be null; showLoginDailog checks it before calling.
     */
    public static ZLCallbackListener mListener;
    public static AccountSaveInfo mAccountInfo;
    /**
     * Reset by each init and set only by getSignaInfo's callback, so it tells whether the latest
     * fetch started by getSignaInfo has delivered a signature.
     */
    public static boolean sdk_inited_flag = false;
    /** The dialog on screen: the loading one or the error one. */
    public static Dialog dialog;

    /** The SDK's own activities, finished by clearActivitys. */
    private static final List<Activity> activitys = new ArrayList<Activity>();

    private FennoLorSDK() {
    }

    /**
     * Reads the settings, opens the account store and fetches the signature; the listener then
     * gets 10000, or -9999 after the failover.
     */
    public static void init(Activity activity, ZLCallbackListener listener) {
        mContext = activity;
        mListener = listener;
        sdk_inited_flag = false;
        try {
            // A missing settings file is only logged, and the previous settings stay in place.
            HttpConstant.load(activity.getAssets().open(HttpConstant.SETTINGS_FILE));
        } catch (IOException e) {
            LogUtil.LogE("init: cannot read " + HttpConstant.SETTINGS_FILE + ": " + e.getMessage());
        }
        // Must exist before login or checkSignature runs, because both read it.
        mAccountInfo = new AccountSaveInfo(activity);
        getSignaInfo();
    }

    /**
     * Logs in with the saved account's token, or opens the login screen with the saved name.
     */
    public static void login() {
        // getCurAccount is null before any account is saved. getAccountMap then gives an empty
        // map, the token is "", and the login screen opens with an empty name.
        AccountKey account = mAccountInfo.getCurAccount();
        final String token = StringUtil.formatString(mAccountInfo.getAccountMap(account).get("token"));
        if (token.isEmpty()) {
            Intent intent = new Intent(mContext, ZLLoginActivity.class);
            intent.putExtra("username", mAccountInfo.getNickname(account));
            mContext.startActivity(intent);
            return;
        }
        // The token post waits for checkSignature, so its sig field carries an unexpired signature
        // rather than a stale or empty one.
        checkSignature(new ZLGetHttpInfoCallbackListener() {
            @Override
            public void onResponse() {
                // Replaces any dialog already on screen.
                showDailogLoading(mContext, getResourceMsg("info_msg_loading"));
                HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/api/loginwithtoken", StringUtil.ofTable(
                        "appid", HttpConstant.getZlAppId(),
                        "token", token,
                        "device_uuid", getDeviceId(),
                        "sig", getLocalSignature()
                ), new LoginWithTokenResponse(mContext));
            }
        });
    }

    /** Fetches a new signature; sdk_inited_flag is set once it has arrived. */
    public static void getSignaInfo() {
        // Unlike checkSignature, this fetches even when the saved signature is still valid.
        postGetSign(new ZLGetHttpInfoCallbackListener() {
            @Override
            public void onResponse() {
                sdk_inited_flag = true;
            }
        });
    }

    /**
     * Shared by getSignaInfo and checkSignature. The url is read at call time, so a failover or an
     * HTTP DNS change made before a retry is picked up.
     */
    private static void postGetSign(ZLGetHttpInfoCallbackListener listener) {
        HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/api/getsign", StringUtil.ofTable(
                "appid", HttpConstant.getZlAppId(),
                "device_uuid", getDeviceId()
        ), new GetSignResponse(mContext, listener));
    }

    /**
     * Asks the HTTP DNS service for the address of the url's host, then fetches the signature
     * again, through that address when one came back.
     */
    public static void getHttpDnsIps(String url) {
        String host = URI.create(url).getHost();
        HttpUtil.httpPostAsync(HttpConstant.getAliyun_HttpDnsUrl(), StringUtil.ofTable("host", host),
                new HttpResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray ips = new JSONArray(JSONUtil.getStringMap(response).get("ips"));
                            HttpConstant.setHttpDnsIp(ips.getString(0));
                        } catch (Exception e) {
                            LogUtil.LogE("getHttpDnsIps: no address in " + response);
                        }
                        // The fetch is retried on both the response and the error path, so the
                        // failover continues whether or not an address came back.
                        getSignaInfo();
                    }

                    @Override
                    public void onError(String errorKey) {
                        getSignaInfo();
                    }
                });
    }

    /**
     * Calls back at once while the saved signature is within its life; otherwise fetches a new one
     * and calls back when it has arrived.
     */
    public static void checkSignature(ZLGetHttpInfoCallbackListener listener) {
        // life is seconds since 1970, as text. With life 1700000100 and now 1700000000 the saved
        // signature is reused; at or after second 1700000100 a new one is fetched.
        String life = mAccountInfo.getSignLife();
        long now = System.currentTimeMillis() / 1000;
        // The order of the tests matters: Long.parseLong runs only once life is known to be
        // non-empty, so a first run with nothing saved fetches a signature instead of parsing "".
        if (!getLocalSignature().isEmpty() && !life.isEmpty() && now < Long.parseLong(life)) {
            listener.onResponse();
        } else {
            postGetSign(listener);
        }
    }

    public static String getLocalSignature() {
        return mAccountInfo.getSignature();
    }

    /** One id for this install, made at first use. */
    public static String getDeviceId() {
        // Kept in its own preferences file, apart from the account store, so nothing written to
        // that store touches it.
        SharedPreferences prefs = mContext.getSharedPreferences("fennolor_device", Context.MODE_PRIVATE);
        String id = prefs.getString("device_id", "");
        if (id.isEmpty()) {
            // Made only when none is stored; every later call reads back the same value.
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }

    /** A lost session shows the recovery dialog and is handled here (true). */
    public static boolean checkErrorType(String code) {
        // Putting the constant first tolerates a null code, which returns false.
        if (ErrorConstant.SESSION_LOST.equals(code)) {
            LoginSessionRecovery.show(code);
            return true;
        }
        return false;
    }

    public static void showDailogLoading(Activity activity, String msg) {
        // Dismissing first keeps a single dialog on screen, and the field refers to the newest
        // one.
        closeDailog();
        dialog = ProgressDialog.show(activity, null, msg);
    }

    /**
     * Shows the text with one button; its tap closes the dialog and calls the callback, if any.
     */
    public static void showDailogError(Activity activity, final String text, final ZLCallbackListener callback) {
        closeDailog();
        final Dialog error = new Dialog(activity);
        error.setContentView(getResourceId("zl_dialog_error", "layout"));
        ((TextView) error.findViewById(getResourceId("text_msg"))).setText(text);
        error.findViewById(getResourceId("button_sure")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                error.dismiss();
                if (callback != null) {
                    // The callback always gets code 0 and the same text that was shown.
                    callback.onResponse(0, text);
                }
            }
        });
        error.show();
        dialog = error;
    }

    public static void closeDailog() {
        // The null check and the clearing make repeated calls harmless, because the second call
        // finds the field empty.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public static void showShortToast(String text) {
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }

    /** Welcomes the player and hands the logged-in account to the game with code 1. */
    public static void showLoginDailog(int showtype, String name, AccountKey account) {
        // The game gets the saved account map as JSON text, so the account must be saved before
        // this is called.
        showShortToast("Welcome, " + name);
        if (mListener != null) {
            mListener.onResponse(1, mAccountInfo.getAccountInfoStr(mAccountInfo.getAccountMap(account)));
        }
    }

    static void addActivity(Activity activity) {
        // Called from ZLLoginActivity.onCreate, so clearActivitys can finish that screen.
        activitys.add(activity);
    }

    public static void finishActivity(Activity activity) {
        // Removing the activity before finishing it keeps the list to activities that are still
        // open.
        activitys.remove(activity);
        activity.finish();
    }

    public static void clearActivitys() {
        for (Activity activity : activitys) {
            activity.finish();
        }
        // The list is cleared once, after the loop, so the loop never changes the list it is
        // walking.
        activitys.clear();
    }

    /** True while the game's activity is there to show things on. */
    public static boolean checkCurContext() {
        // Helpers that show UI on mContext can check this first, since a finishing activity is
        // going away.
        return mContext != null && !mContext.isFinishing();
    }

    public static int getResourceId(String name) {
        return getResourceId(name, "id");
    }

    public static int getResourceId(String name, String type) {
        // getIdentifier returns 0 when the app's package has no resource of that name and type.
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }

    /** The string resource of that name, or the name itself when there is none. */
    public static String getResourceString(String name) {
        int id = getResourceId(name, "string");
        // A missing string falls back to its name; for example getResourceMsg("info_msg_loading")
        // shows info_msg_loading when the app has no such string.
        return id == 0 ? name : mContext.getString(id);
    }

    public static String getResourceMsg(String name) {
        // Another name for getResourceString, with the same result.
        return getResourceString(name);
    }
}
