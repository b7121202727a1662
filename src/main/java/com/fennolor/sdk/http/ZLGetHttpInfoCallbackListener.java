/*
 * A no-argument callback that lets a request wait until its signature is ready.
 */
package com.fennolor.sdk.http;

/**
 * Called once the information a request needs (the signature) is in place.
 */
public interface ZLGetHttpInfoCallbackListener {
    void onResponse();
}
