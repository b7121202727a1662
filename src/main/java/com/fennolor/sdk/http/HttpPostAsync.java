/*
 * Sends the parameters as a UTF-8 form-encoded POST on the AsyncTask worker thread. It stores the
 * outcome in the inherited stateCode and resultStr fields, which the base onPostExecute then hands
 * to the listener. A success stores the body text. A connect timeout stores eNetworkTimeout. A
 * non-200 status or any other exception stores eNetworkError with an empty result.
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
 * POST请求，异步
 */
public class HttpPostAsync extends HttpBaseAsync {
	protected HttpPostAsync(String url, Hashtable<String, String> params,HttpResponseListener onResponse) {
		super(url, params, onResponse);
	}

	@Override
	protected Object doInBackground(Object... params) {
		HttpPost httpPost = null;
		try
		{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// Each entry becomes a form pair. The order follows the Hashtable's iteration, not the
			// order in which entries were inserted.
			for (Map.Entry<String, String> entry : httpParams.entrySet())
			{
				String value = entry.getValue();
				if(value != null) {
                    nameValuePairs.add(new BasicNameValuePair(entry.getKey(), value));
                }
				else {
                    nameValuePairs.add(new BasicNameValuePair(entry.getKey(), ""));
                }
			}
			
			httpPost = new HttpPost(url);
            String aliyunHttpDns = HttpConstant.getAliyun_HttpDnsUrl();
            // The condition reduces to this: set Host unless the HttpDns address is non-empty and
            // appears in url. For example, a null or "" HttpDns value sets Host. A url containing
            // that address is sent without the Host override.
            if (
                    (aliyunHttpDns == null || aliyunHttpDns.isEmpty())
                            ||
                            (
                                    aliyunHttpDns != null
                                            &&
                                            !aliyunHttpDns.isEmpty()
                                            &&
                                            !url.contains(aliyunHttpDns)
                            )
                    )
            {
                httpPost.setHeader("Host", HttpConstant.getZlSvrHost());
            }

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

			HttpResponse response = getHttpClient().execute(httpPost);

			StringBuffer response_buffer = new StringBuffer("");
			if(getResponse(response, response_buffer))
			{
				stateCode = "";
				resultStr = response_buffer.toString();
			}
			else
			{
				// Aborting releases the connection when the body will not be read.
				httpPost.abort();
				stateCode = eNetworkError;
				resultStr = "";
			}
		}
		catch (ConnectTimeoutException e)
		{
			// This exception comes from execute, so httpPost has already been assigned here.
			httpPost.abort();
			stateCode = eNetworkTimeout;
			resultStr = "";
		}
		catch (Exception e)
		{
			// The failure may occur before the HttpPost exists, for example when the url is
			// rejected, so httpPost can still be null.
			if (httpPost != null)
				httpPost.abort();
			stateCode = eNetworkError;
			resultStr = "";
		}
		// The return value is unused; results reach onPostExecute through stateCode and resultStr.
		return null;
	}
}
