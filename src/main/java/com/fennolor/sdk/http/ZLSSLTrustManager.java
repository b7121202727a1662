/*
 * An X509TrustManager that rejects every certificate chain. Both checkClientTrusted and
 * checkServerTrusted throw CertificateException whatever chain is given, and getAcceptedIssuers
 * returns null. It keeps a reference to its ZLSSLSocketFactory owner.
 */
package com.fennolor.sdk.http;

import java.security.cert.CertificateException;

import javax.net.ssl.X509TrustManager;

class ZLSSLTrustManager implements X509TrustManager {

    final ZLSSLSocketFactory owner;

    ZLSSLTrustManager(ZLSSLSocketFactory owner) {
        this.owner = owner;
    }

    public void checkClientTrusted(
            java.security.cert.X509Certificate[] chain, String authType)
            throws CertificateException {
        throw new CertificateException();
    }

    public void checkServerTrusted(
            java.security.cert.X509Certificate[] chain, String authType)
            throws CertificateException {
        throw new CertificateException();
    }

    public java.security.cert.X509Certificate[] getAcceptedIssuers() {
        return null;
    }
}
