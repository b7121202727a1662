/*
 * The synchronous counterpart of HttpBaseAsync is a Runnable whose subclasses do the request
 * inside run(). They call the listener directly on whatever thread runs it, with no shared result
 * fields. The constructor copies the parameters. getResponse turns a status-200 response into body
 * text for the subclass, and getHttpClient supplies a client for the url through BetaHttpsPolicy.
 */
package com.fennolor.sdk.http;

import com.fennolor.sdk.util.LogUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Hashtable;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 网络 基类
 * 网络通信抽象基类
 */
public abstract class HttpBaseClass implements Runnable {
	
    private static final String TAG                          = HttpBaseClass.class.getSimpleName();

    /**
     * 网络不稳定情况下，http异常返回类型值:"info_msg_network_exception"
     */
	protected final static String   eNetworkError   = "info_msg_network_exception";
    /**
     * 网络超时，http异常返回类型值:"info_msg_network_timeout"
     */
	protected final static String   eNetworkTimeout = "info_msg_network_timeout";

    /**
     * 请求地址
     */
	protected String url;

    /**
     * 请求回调接口
     */
	protected HttpResponseListener onResponse;

    /**
     * 请求参数列表
     */
	protected Hashtable<String, String> params;
	protected HttpBaseClass(String url, Hashtable<String, String> params,HttpResponseListener onResponse)
	{
		// Copies the caller's entries into a new table; null params leave it empty.
		this.params = new Hashtable<String, String>();
		this.url = url;
		this.onResponse = onResponse;
		if(params != null) {
            this.params.putAll(params);
        }
	}

    /**
     * 处理网络请求返回结果
     * @param response 网络请求返回结果对象
     * @param result 返回内容追加到此
     */
    protected boolean getResponse(HttpResponse response, StringBuffer result)
    {
        boolean bResult = false;
        // A status other than 200 is logged as an error, and the method returns false before
        // touching the body.
        if( response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
        {
            LogUtil.LogE(TAG + "getResponse getStatusCode error !");
            return false;
        }

        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            String line = "";
            while ((line = br.readLine()) != null)
            {
                // Lines are joined with no line breaks between them, because readLine drops the
                // terminators.
                result.append(line);
            }
            bResult = true;
        }
        catch(Exception e)
        {
            // A read failure returns false, but lines read before the failure stay appended to
            // result.
            e.printStackTrace();
            LogUtil.LogD(TAG + "getResponse Exception="+ e.getMessage());
        } finally {
            try {
                // Closing errors are swallowed so that they cannot replace the result already
                // decided above.
                if (br!= null){
                    br.close();
                    br = null;
                }
            } catch (Exception e) {}
        }

        return bResult;
    }

    protected DefaultHttpClient getHttpClient()
    {
        return BetaHttpsPolicy.client(url);
    }
}
