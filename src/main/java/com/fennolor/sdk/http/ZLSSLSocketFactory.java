/*
 * Wraps a TLS context whose only trust manager is a ZLSSLTrustManager built with this factory. The
 * null key-manager and random arguments leave those choices to the provider's defaults.
 */
package com.fennolor.sdk.http;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * Holds an SSL context that trusts through ZLSSLTrustManager, which refuses every chain.
 */
class ZLSSLSocketFactory {
    final SSLContext sslContext;

    ZLSSLSocketFactory() throws GeneralSecurityException {
        sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, new TrustManager[] { new ZLSSLTrustManager(this) }, null);
    }
}
