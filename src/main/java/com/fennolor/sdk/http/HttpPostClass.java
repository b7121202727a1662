/*
 * Sends a UTF-8 form-encoded POST synchronously on the thread that calls run(). It reports
 * straight to the listener from that same thread. A status-200 body goes to onResponse. A connect
 * timeout goes to onError with eNetworkTimeout. A non-200 status or any other exception goes to
 * onError with eNetworkError. Unlike the async variant, it always sets the Host header.
 */
package com.fennolor.sdk.http;

import com.fennolor.sdk.constant.HttpConstant;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * http post请求，同步
 */
public class HttpPostClass extends HttpBaseClass {

    public HttpPostClass(String url, Hashtable<String, String> params,HttpResponseListener onResponse) {
        super(url, params, onResponse);
    }

    @Override
    public void run() {
        HttpPost httpPost = null;
        try
        {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            for (Map.Entry<String, String> entry : params.entrySet())
            {
                String value = entry.getValue();
                if (value != null)
                    nameValuePairs.add(new BasicNameValuePair(entry.getKey(), value));
                else
                    nameValuePairs.add(new BasicNameValuePair(entry.getKey(), ""));
            }

            httpPost = new HttpPost(url);
            // The Host header is set unconditionally, with no HttpDns check.
            httpPost.setHeader("Host", HttpConstant.getZlSvrHost());
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            HttpResponse response = getHttpClient().execute(httpPost);

            StringBuffer response_buffer = new StringBuffer("");
            if(this.getResponse(response, response_buffer))
            {
                // If onResponse itself throws, the generic catch below also calls onError. A
                // listener can therefore receive both callbacks for one request.
                onResponse.onResponse(response_buffer.toString());
            }
            else
            {
                httpPost.abort();
                onResponse.onError(eNetworkError);
            }
        }
        catch (ConnectTimeoutException e)
        {
            // Only execute raises this exception, and by then httpPost is non-null.
            httpPost.abort();
            onResponse.onError(eNetworkTimeout);
        }
        catch (Exception e)
        {
            // The failure can happen before httpPost is created, so null must be checked before
            // abort.
            if (httpPost != null)
                httpPost.abort();
            onResponse.onError(eNetworkError);
        }
    }
}
