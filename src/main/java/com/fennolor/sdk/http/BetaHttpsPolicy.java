/*
 * Builds the Apache HTTP client that each request uses, with one timeout for connecting and the
 * same timeout for waiting on data. Https goes through the client's default scheme registry.
 */
package com.fennolor.sdk.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The client for every request. Its default scheme registry sends https through the platform's
 * certificate and host-name checks, never through ZLSSLSocketFactory.
 */
final class BetaHttpsPolicy {
    static final int TIMEOUT_MS = 15000;

    private BetaHttpsPolicy() {
    }

    /**
     * A connect that takes longer than TIMEOUT_MS throws ConnectTimeoutException.
     */
    static DefaultHttpClient client(String url) {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MS);
        // The socket timeout also limits each wait for response data, so a server that stalls
        // mid-reply also fails after 15 seconds.
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_MS);
        return new DefaultHttpClient(params);
    }
}
