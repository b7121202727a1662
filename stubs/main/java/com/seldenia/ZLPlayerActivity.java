/*
 * STAND-IN: the game engine's player activity (Unity), which is not rebuilt here. It shows one
 * line of text, seeds the resource base as the game does at each launch, and does the host's part
 * of the FennoLor SDK: init with a listener that shows each code, and the login once init reports
 * 10000.
 */
package com.seldenia;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.plugin.FennoLorSDK;

public class ZLPlayerActivity extends Activity {
    private TextView text;
    private boolean loginStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        text = new TextView(this);
        text.setText("Game engine stand-in running");
        setContentView(text);
        FirstInstallResourceSeeder.seedIfNeeded(this);
        FennoLorSDK.init(this, new ZLCallbackListener() {
            @Override
            public void onResponse(int retCode, String msg) {
                Log.i("ZLPlayer", "SDK code " + retCode + ": " + msg);
                text.append("\nSDK code " + retCode + ": " + msg);
                if (retCode == 10000 && !loginStarted) {
                    loginStarted = true;
                    FennoLorSDK.login();
                }
            }
        });
    }
}
