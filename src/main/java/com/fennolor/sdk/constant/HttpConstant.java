/*
 * Holds the account server settings and the failover position as static state that every caller
 * shares. load fills the state from a properties stream. getZlSvrUrl and getZlSvrHost read the url
 * at the current index, changeNextUrl and reSetUrl move that index, and setHttpDnsIp with
 * useHttpDns swap the host for a numeric address. load must run before any url is read: until then
 * the url list is empty, and indexing it throws ArrayIndexOutOfBoundsException.
 */
package com.fennolor.sdk.constant;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Properties;

/**
 * The account server settings, read from SETTINGS_FILE in the app's assets, and the failover
 * state: which server url is in use, and whether its host is replaced by the HTTP DNS address.
 */
public final class HttpConstant {
    public static final String SETTINGS_FILE = "fennolor_sdk.properties";

    /**
     * When on, getZlSvrUrl() gives the url with its host replaced by the HTTP DNS address; the
     * Host header keeps the name.
     */
    public static boolean useHttpDns = false;

    private static String[] zlSvrUrls = new String[0];
    private static int zlSvrIndex = 0;
    private static String httpDnsIp = "";
    private static String aliyunHttpDnsUrl = "";
    private static String appKey = "";
    private static String zlAppId = "";

    private HttpConstant() {
    }

    /**
     * Reads the settings and starts again from the first url, without HTTP DNS.
     */
    public static void load(InputStream in) throws IOException {
        Properties settings = new Properties();
        try {
            settings.load(in);
        } finally {
            in.close();
        }
        // An absent or empty svr_urls still gives one entry, the empty string, because splitting
        // "" gives a one-element array. Spaces around the commas stay inside the urls.
        zlSvrUrls = settings.getProperty("svr_urls", "").split(",");
        aliyunHttpDnsUrl = settings.getProperty("httpdns_url", "");
        appKey = settings.getProperty("app_key", "");
        zlAppId = settings.getProperty("app_id", "");
        // Resetting the index and the HTTP DNS state here means a reload never keeps a failover
        // position from the previous settings.
        zlSvrIndex = 0;
        httpDnsIp = "";
        useHttpDns = false;
    }

    public static String getZlSvrUrl() {
        String url = zlSvrUrls[zlSvrIndex];
        if (useHttpDns && !httpDnsIp.isEmpty()) {
            return url.replace("//" + getZlSvrHost(), "//" + httpDnsIp);
        }
        return url;
    }

    public static String getZlSvrHost() {
        return URI.create(zlSvrUrls[zlSvrIndex]).getHost();
    }

    public static int getZlSvrIndex() {
        return zlSvrIndex;
    }

    /**
     * Moves to the next url in the list; false, staying on the last one, when none is left.
     */
    public static boolean changeNextUrl() {
        // With two urls the index can go from 0 to 1. A further call returns false and leaves the
        // index at 1, which tells the caller that every url has been tried.
        if (zlSvrIndex + 1 >= zlSvrUrls.length) {
            return false;
        }
        zlSvrIndex++;
        return true;
    }

    public static void reSetUrl() {
        zlSvrIndex = 0;
    }

    public static void setHttpDnsIp(String ip) {
        httpDnsIp = ip;
    }

    public static String getAliyun_HttpDnsUrl() {
        return aliyunHttpDnsUrl;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getZlAppId() {
        return zlAppId;
    }
}
