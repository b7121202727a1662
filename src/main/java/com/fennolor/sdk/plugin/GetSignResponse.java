/*
 * Handles the reply to a signature request. On success it stores the returned signature and its
 * lifetime in the shared account info, then notifies the per-request callback, if any, and after
 * it the global SDK listener. onError drives server fallback. While HTTP DNS is off, each error
 * moves to the next server URL and resends the request. When changeNextUrl reports no next URL, it
 * turns HTTP DNS on and resolves the first URL. An error while HTTP DNS is on turns it off and
 * reports -9999 to the listener.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.util.JSONUtil;

import java.util.Map;

public class GetSignResponse implements HttpResponseListener {
    protected Activity mContext;
    protected ZLGetHttpInfoCallbackListener zlGetHttpInfoCallbackListener;
    
    public GetSignResponse(Activity context, ZLGetHttpInfoCallbackListener zlInfoCallbackListener) {
    	mContext = context;
    	zlGetHttpInfoCallbackListener = zlInfoCallbackListener;
    }
    
    @Override
    public void onResponse(String response) 
    {

        Map<String, String> strDataMap = JSONUtil.getStringMap(response);
        
        //关闭loading
        FennoLorSDK.closeDailog();
        //获取到错误编码
        String errorId = strDataMap.get("retcode");    
        // A missing or empty retcode ends handling. Only if SDK initialisation has not finished is
        // this passed to the listener, as -10000.
        if ((errorId == null) || ("".equals(errorId)))
        {
        	if (!FennoLorSDK.sdk_inited_flag) 
        	{
        		if (FennoLorSDK.mListener != null) 
                {
                    FennoLorSDK.mListener.onResponse(-10000, "getSignaInf call back error!");
                }
        	}
        	return;
        }
        if( !errorId.equals("0") )
        {
            // When checkErrorType returns true, it has dealt with the code itself, so no dialog is
            // shown here.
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
        		
    			FennoLorSDK.mAccountInfo.SaveSignature(strDataMap.get("sig"));
    			FennoLorSDK.mAccountInfo.SaveSignLife(strDataMap.get("life"));
    			
    			// The per-request callback runs before the global listener, so work waiting for
    			// the signature starts before the listener hears of success.
    			if(zlGetHttpInfoCallbackListener != null){
    				zlGetHttpInfoCallbackListener.onResponse();
    			}
        		
                if(FennoLorSDK.mListener != null){
                	// Success is reported as 10000, with the index of the server in use as text.
                	FennoLorSDK.mListener.onResponse(10000, String.valueOf(HttpConstant.getZlSvrIndex()));
        		}
        	}
        	catch(Exception e)
        	{
        		e.printStackTrace();
        		// Any exception while saving or notifying ends in the generic parameter-error
        		// dialog.
        		FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString("parameter_error"), null);
        	}
        }
    }

    @Override
    public void onError(String errorKey) {
    	FennoLorSDK.closeDailog();
    	if(HttpConstant.useHttpDns){
    		HttpConstant.useHttpDns = false;
            if(FennoLorSDK.mListener != null)
            {
            	FennoLorSDK.mListener.onResponse(-9999, String.valueOf(HttpConstant.getZlSvrIndex()));
            }
    	}else{
    		// If changeNextUrl moves to another server URL, the signature request is sent again
    		// against it.
    		if(HttpConstant.changeNextUrl() || HttpConstant.useHttpDns){
    			FennoLorSDK.getSignaInfo();
    		}else{
    			// 如果已经使用当前区域所有ip，就进行httpDns
    			HttpConstant.useHttpDns = true;
    			// 重置为第一个url
    			HttpConstant.reSetUrl();
    			String url = HttpConstant.getZlSvrUrl();
    			// Resolves the reset first URL through HTTP DNS. The flag set above sends the next
    			// error down the first branch.
    			FennoLorSDK.getHttpDnsIps(url);
    		}
    	}
    }
}
