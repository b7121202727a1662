/*
 * A single-method callback that carries a numeric result code and its text to the game.
 */
package com.fennolor.sdk.http;

/**
 * The game's listener for SDK results, also used as a dialog button's callback.
 */
public interface ZLCallbackListener {
    void onResponse(int retCode, String text);
}
