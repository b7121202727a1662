/*
 * A callback pair through which one request reports either its body or an error key.
 */
package com.fennolor.sdk.http;

/**
 * Receives the outcome of one request: the body, or the string-resource key of the error.
 */
public interface HttpResponseListener {
    void onResponse(String response);

    void onError(String errorKey);
}
