/*
 * Collects a name and a password and logs in with them. onCreate registers the activity with
 * FennoLorSDK, binds the layout's views by resource name and hooks up the buttons. login waits for
 * a valid signature, then posts the name together with the RSA-encrypted, time-stamped MD5 of the
 * password, and hands the reply to LoginResponse.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.util.MD5Util;
import com.fennolor.sdk.util.RSAUtil;
import com.fennolor.sdk.util.StringUtil;

/**
 * The login screen: name and password, a login button and the web register link. The extra
 * "username" fills in the name.
 */
public class ZLLoginActivity extends Activity {
    private EditText usernameEdit;
    private EditText passwordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered so that FennoLorSDK.clearActivitys can finish this screen.
        FennoLorSDK.addActivity(this);
        setContentView(FennoLorSDK.getResourceId("zl_login", "layout"));
        usernameEdit = findViewById(FennoLorSDK.getResourceId("edit_username"));
        passwordEdit = findViewById(FennoLorSDK.getResourceId("edit_password"));
        // A missing extra gives null, which formatString turns into an empty field.
        usernameEdit.setText(StringUtil.formatString(getIntent().getStringExtra("username")));
        Button login = findViewById(FennoLorSDK.getResourceId("button_login"));
        Button register = findViewById(FennoLorSDK.getResourceId("button_register"));
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        // BetaWebRegisterLink decides what the register button does, and it also receives the
        // login button.
        BetaWebRegisterLink.install(this, login, register);
    }

    /** Posts the name and the encrypted password once the signature is in place. */
    private void login() {
        // Read when the button is tapped and captured as finals, so the callback, which may run
        // after a network round trip, posts these values even if the fields change meanwhile.
        final String username = usernameEdit.getText().toString();
        final String password = passwordEdit.getText().toString();
        FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {
            @Override
            public void onResponse() {
                FennoLorSDK.showDailogLoading(ZLLoginActivity.this, FennoLorSDK.getResourceMsg("info_msg_loading"));
                // The plaintext is the password's 32 hex MD5 digits, then "|" and the current
                // second, for example the hash followed by "|1700000000". It is encrypted with the
                // app key. A key that fails to parse makes post_pwd "".
                String post_pwd = RSAUtil.RSAEncode(HttpConstant.getAppKey(),
                        RSAUtil.getPasswordWithTime(MD5Util.MD5Encode(password, "")));
                HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/api/loginwithpasswd", StringUtil.ofTable(
                        "appid", HttpConstant.getZlAppId(),
                        "username", username,
                        "passwd", post_pwd,
                        "device_uuid", FennoLorSDK.getDeviceId(),
                        "sig", FennoLorSDK.getLocalSignature()
                ), new LoginResponse(ZLLoginActivity.this, username));
            }
        });
    }
}
