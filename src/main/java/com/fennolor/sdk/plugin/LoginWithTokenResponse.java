/*
 * Handles the reply to a token login. It follows the same flow as the password login handler but
 * stores a different set of fields: openid is saved as userid, and showname replaces the username,
 * nickname and contact fields. An error reply shows a dialog, using the server's forbid_message
 * for code 10072 when one is given. Success saves the account, marks it logged in, closes the
 * calling activity unless it is the SDK's main one, and shows the login dialog.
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

public class LoginWithTokenResponse implements HttpResponseListener {
    protected Activity mContext;
    
    public LoginWithTokenResponse(Activity context) {
        mContext = context;
    }
    
    @Override
    public void onResponse(String response) {
        Map<String, String> dataMap = JSONUtil.getStringMap(response);
        
        //关闭loading
        FennoLorSDK.closeDailog();
        //获取到错误编码
        String errorId = dataMap.get("retcode");
        // The loading dialog closes before this check, so a missing or empty code still hides it
        // but shows nothing more.
        if ((errorId == null) || ("".equals(errorId))) {
            return;
        }
        
        if( !errorId.equals("0") )
        {
            // Codes that checkErrorType handles itself stop here without a second dialog.
            if(FennoLorSDK.checkErrorType(errorId)){
                return;
            }
            
            // 封号处理
            if("10072".equals(errorId)){
                // 封号时，显示封号message的错误框
                String forbid_message = dataMap.get("forbid_message");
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
                // The server's openid is stored as the account's userid.
                accountmap.put("userid", StringUtil.formatString(dataMap.get("openid")));
                accountmap.put("usertype", user_type);
                accountmap.put("showname", StringUtil.formatString(dataMap.get("showname")));
                accountmap.put("showtype", StringUtil.formatString(dataMap.get("showtype")));
                // A usertype that does not parse as an integer throws before anything is saved,
                // and the catch then shows the parameter-error dialog.
                FennoLorSDK.mAccountInfo.saveAccountInfo(Integer.valueOf(user_type), accountmap);
                FennoLorSDK.mAccountInfo.setIsLogined(true);
                // 关闭该页面
                if(mContext!=FennoLorSDK.mContext){
                    FennoLorSDK.finishActivity(mContext);
                }

                // showtype and showname are read again from the raw reply, not from the saved map.
                int showtype = Integer.valueOf(StringUtil.formatString(dataMap.get("showtype")));
                String showName = StringUtil.formatString(dataMap.get("showname"));
                AccountKey accountkey = FennoLorSDK.mAccountInfo.getCurAccount();
                FennoLorSDK.showLoginDailog(showtype, showName, accountkey);

            }catch (Exception ex) {
                // Any failure on the success path ends in the generic parameter-error dialog, even
                // a parse error that comes after the account was saved.
                ex.printStackTrace();
                FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString("parameter_error"), null);
            }
                
        }
    }

    @Override
    public void onError(String errorKey) {
        // Marks the account logged out; errorKey is a string-resource key.
        FennoLorSDK.mAccountInfo.setIsLogined(false);
        String errorMsg = FennoLorSDK.getResourceString(errorKey);
        FennoLorSDK.showDailogError(mContext, errorMsg, null);
    }
}
