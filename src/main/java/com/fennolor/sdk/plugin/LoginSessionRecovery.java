/*
 * Recovers from a login session that has become invalid. show marks the account logged out and
 * removes its saved token but keeps its other stored fields. If the SDK still has a current
 * activity, it shows the error dialog for the code, with the confirm button relabelled and
 * widened. Confirming calls onResponse, which clears the SDK's activities and opens the login
 * screen, with the account's nickname passed as the username extra.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;

import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.util.AccountKey;
import com.fennolor.sdk.util.AccountSaveInfo;

import java.util.Map;

final class LoginSessionRecovery implements ZLCallbackListener {
	
	private final String username;

	private LoginSessionRecovery(String username) {
		this.username = username;
	}

	public static void show(String errorCode) {
		String username = "";
		AccountSaveInfo accountSaveInfo = FennoLorSDK.mAccountInfo;
		if (accountSaveInfo != null) {
			accountSaveInfo.setIsLogined(false);
			AccountKey account = accountSaveInfo.getCurAccount();
			if (account != null) {
				username = accountSaveInfo.getNickname(account);
				Map<String, String> map = accountSaveInfo.getAccountMap(account);
				// An empty map means nothing is stored, so nothing is saved back. Otherwise the
				// map without its token is written back under the same account type.
				if (!map.isEmpty()) {
					map.remove("token");
					accountSaveInfo.saveAccountInfo(account.getAccountType(), map);
				}
			}
		}
		if (FennoLorSDK.checkCurContext()) {
			LoginSessionRecovery callback = new LoginSessionRecovery(username);
			Activity context = FennoLorSDK.mContext;
			// Passing this instance as the callback is what makes confirming the dialog reopen the
			// login screen.
			FennoLorSDK.showDailogError(context, ErrorConstant.GetErrorDesc(errorCode), callback);
			Dialog dialog = FennoLorSDK.dialog;
			if (dialog != null) {
				Button okButton = dialog.findViewById(FennoLorSDK.getResourceId("button_sure"));
				if (okButton != null) {
					okButton.setText("Sign In Again");
					ViewGroup.LayoutParams lp = okButton.getLayoutParams();
					// 180 dp converted to pixels with truncation, e.g. 540 px at density 3.0.
					lp.width = (int) (180f * context.getResources().getDisplayMetrics().density);
					okButton.setLayoutParams(lp);
				}
			}
		}
	}

	@Override
	public void onResponse(int retCode, String text) {
		// If the SDK has no current activity by the time the user confirms, nothing happens.
		if (FennoLorSDK.checkCurContext()) {
			FennoLorSDK.clearActivitys();
			Activity context = FennoLorSDK.mContext;
			Intent intent = new Intent(context, ZLLoginActivity.class);
			intent.putExtra("username", username);
			context.startActivity(intent);
		}
	}
}
