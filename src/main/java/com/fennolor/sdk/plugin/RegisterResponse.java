/*
 * Handles the reply to account registration and, on success, logs the new account in at once.
 * After checking for a current activity and a network, it calls checkSignature with a callback.
 * The callback builds the password-login request with device details, hands the reply to
 * LoginResponse, and reports the posted fields to the SDK listener as code 11. The success toast
 * is shown from this method once checkSignature returns, whether or not the callback has run yet.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.MD5Util;
import com.fennolor.sdk.util.RSAUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Hashtable;
import java.util.Map;

public class RegisterResponse implements HttpResponseListener {
    protected Activity mContext;
    protected String username;
    /**
     * The password as typed; only its hashed and encrypted form goes into the login request.
     */
    protected String password;
    protected int registertype;
    
    public RegisterResponse(Activity context, String username, String password) {
    	this.password = password;
    	this.username = username;
        mContext = context;
    }
    
    @Override
    public void onResponse(String response) {
        Map<String, String> dataMap = JSONUtil.getStringMap(response);
        
        //关闭loading
        FennoLorSDK.closeDailog();
        //获取到错误编码
        String errorId = dataMap.get("retcode");    
        // Loading is already closed; a reply without a retcode is ignored.
        if ((errorId == null) || ("".equals(errorId))) {
            return;
        }
        if( !errorId.equals("0") )
        {	
            if(FennoLorSDK.checkErrorType(errorId)){
            	return;
            }
            String errorMsg = ErrorConstant.GetErrorDesc(errorId);
            FennoLorSDK.showDailogError(mContext, errorMsg, null);
        }
        else 
        {
        	try
        	{
        		// With no current SDK activity, the automatic login and the success toast are both
        		// skipped.
        		if(!FennoLorSDK.checkCurContext()){
        			return;
        		}
        		// 没网络
        		if(!DeviceUtil.isNetworkAvailable(mContext)){
        			// Registration has already succeeded here, but with no network the user only
        			// sees a toast and no login is tried.
        			FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
        			return;
        		}
        		
        		// The login request is built only inside this callback, so it is sent only once
        		// checkSignature calls back.
        		FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {
					
					@Override
					public void onResponse() {
						FennoLorSDK.showDailogLoading(mContext, FennoLorSDK.getResourceMsg("info_msg_loading"));
						// 获取设备信息
    	        		Hashtable<String,String> extend_infoTable = StringUtil.ofTable(
    	        				"memory", DeviceUtil.getSystemMemory(FennoLorSDK.mContext),
    	        				"network_access", DeviceUtil.getNetworkAccess(FennoLorSDK.mContext),
    	        				"idfa", ""
    			        );
						// The device details are turned into JSON; a null result is sent as an
						// empty string.
						String extend_infoStr = JSONUtil.toJsonString(extend_infoTable);
						
						String temppwd = MD5Util.MD5Encode(password, "");
						// The password is MD5-hashed, passed through getPasswordWithTime, and the
						// result is RSA-encrypted with the app key to form the passwd field.
						String post_pwd = RSAUtil.RSAEncode(HttpConstant.getAppKey(), RSAUtil.getPasswordWithTime(temppwd));
						
						Hashtable<String,String> postFields =StringUtil.ofTable(
		        				"appid", HttpConstant.getZlAppId(),
		        				"username", username,
		        				"passwd", post_pwd,
		        				"device_uuid", FennoLorSDK.getDeviceId(),
		        				"device_type", DeviceUtil.getDeviceType(mContext),
		        				"device_model", DeviceUtil.getDeviceModel(),
		        				"device_sys", DeviceUtil.getAndroidSysVersion(),
		        				"device_carrier", DeviceUtil.getDeviceCarrier(FennoLorSDK.mContext),
			        			"extend_info", extend_infoStr == null ? "" : extend_infoStr,
			        			"sig", FennoLorSDK.getLocalSignature()
				        );
						// LoginResponse handles the login reply: it saves the account, closes this
						// activity and shows the login dialog.
						HttpResponseListener loginlis = new LoginResponse(mContext, username);
						HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl()+"/api/loginwithpasswd", postFields, loginlis);
						
						if(FennoLorSDK.mListener != null){
							// Code 11 with the account text built from the posted fields is sent
							// right after httpPostAsync is called, not after its reply.
							FennoLorSDK.mListener.onResponse(11, FennoLorSDK.mAccountInfo.getAccountInfoStr(postFields));
						}
					}
        		});
        		
        		// The toast is shown only while the SDK still has a current activity.
        		if(FennoLorSDK.checkCurContext()){
        			FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_register_success"));
        		}
        	}
        	catch(Exception e)
        	{
        		e.printStackTrace();
        		FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString("parameter_error"), null);
        	}
        }
    }

    @Override
    public void onError(String errorKey) {
        // Unlike the login handlers, this leaves the logged-in flag unchanged.
        String errorMsg = FennoLorSDK.getResourceString(errorKey);
        FennoLorSDK.showDailogError(mContext, errorMsg, null);
    }
}
