/*
 * Handles the reply to a password login. A non-zero retcode shows an error dialog; for code 10072
 * it shows the server's forbid_message when one is given. A zero retcode saves the returned
 * account fields, marks the account logged in, closes the calling activity unless it is the SDK's
 * main one, and shows the login dialog for the current account. onError marks the account logged
 * out and shows the message looked up by the error key. RegisterResponse also creates this
 * listener to log in right after a registration succeeds.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.util.AccountKey;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class LoginResponse implements HttpResponseListener {
    protected Activity mContext;
    protected String username;
    
    public LoginResponse(Activity context, String username) {
        this.username = username;
        mContext = context;
    }
    
    @Override
    public void onResponse(String response) {
        // The whole reply is read as string values, and each field below comes from this map.
        Map<String, String> dataMap = JSONUtil.getStringMap(response);
        
        //关闭loading
        FennoLorSDK.closeDailog();
        //获取到错误编码
        String errorId = dataMap.get("retcode");
        // The loading dialog is closed before this check, so even a reply that is dropped here
        // hides it.
        if ((errorId == null) || ("".equals(errorId))) {
            return;
        }
        if( !errorId.equals("0") )
        {
            // Codes that checkErrorType handles itself stop here, so no second dialog is shown.
            if(FennoLorSDK.checkErrorType(errorId)){
                return;
            }
            if("10072".equals(errorId)){
                // 封号时，显示封号message的错误框
                String forbid_message = dataMap.get("forbid_message");
                // A missing or empty forbid_message falls back to the standard text for the code.
                if(forbid_message != null && !"".equals(forbid_message)){
                    FennoLorSDK.showDailogError(mContext, forbid_message, null);
                }else{
                    String errorMsg = ErrorConstant.GetErrorDesc(errorId);
                    FennoLorSDK.showDailogError(mContext, errorMsg, null);
                }
            }else{

                String errorMsg = ErrorConstant.GetErrorDesc(errorId);
                FennoLorSDK.showDailogError(mContext, errorMsg, null);
            }
        }
        else //返回成功
        {
            try {
                // 保存帐号
                String user_type = StringUtil.formatString(dataMap.get("usertype"));
                Map<String, String> accountmap = new HashMap<String, String>();
                accountmap.put("token", StringUtil.formatString(dataMap.get("token")));
                accountmap.put("userid", StringUtil.formatString(dataMap.get("userid")));
                accountmap.put("usertype", user_type);
                accountmap.put("username", StringUtil.formatString(dataMap.get("username")));
                accountmap.put("nickname", StringUtil.formatString(dataMap.get("nickname")));
                accountmap.put("cellphone", StringUtil.formatString(dataMap.get("cellphone")));
                accountmap.put("email", StringUtil.formatString(dataMap.get("email")));
                accountmap.put("loginname", StringUtil.formatString(dataMap.get("loginname")));
                accountmap.put("showtype", StringUtil.formatString(dataMap.get("showtype")));
                // usertype must parse as an integer. If it does not, the exception is thrown
                // before anything is saved, and the catch below shows the parameter-error dialog.
                FennoLorSDK.mAccountInfo.saveAccountInfo(Integer.valueOf(user_type), accountmap);
                // The logged-in flag is set only after the account map has been saved.
                FennoLorSDK.mAccountInfo.setIsLogined(true);
                // 关闭该页面
                if(mContext!=FennoLorSDK.mContext){
                    FennoLorSDK.finishActivity(mContext);
                }
                
                // showtype is parsed again here. If it is not numeric, the error dialog follows
                // even though the account was already saved and marked logged in.
                int showtype=Integer.valueOf(StringUtil.formatString(dataMap.get("showtype")));
                String showName = StringUtil.formatString(dataMap.get("username"));
                // The account just saved is read back as the current account and handed to the
                // login dialog.
                AccountKey accountkey = FennoLorSDK.mAccountInfo.getCurAccount();
                FennoLorSDK.showLoginDailog(showtype,showName,accountkey);
            } catch (Exception ex) {
                ex.printStackTrace();
                FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString("parameter_error"), null);
            }
                
        }
    }

    @Override
    public void onError(String errorKey) {
        // errorKey is used as a string-resource key for the message.
        FennoLorSDK.mAccountInfo.setIsLogined(false);
        String errorMsg = FennoLorSDK.getResourceString(errorKey);
        FennoLorSDK.showDailogError(mContext, errorMsg, null);
    }
}
