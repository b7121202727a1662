/*
 * Runs an HTTP request on an Android AsyncTask background thread and reports the outcome to an
 * HttpResponseListener when the task finishes. A subclass's doInBackground performs the request
 * and records the outcome in stateCode and resultStr. onPostExecute then reads those two fields on
 * the main thread. getResponse turns a status-200 response into body text, and getHttpClient
 * obtains a client for the url from BetaHttpsPolicy.
 */
package com.fennolor.sdk.http;

import android.os.AsyncTask;

import com.fennolor.sdk.util.LogUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Hashtable;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class HttpBaseAsync extends AsyncTask {
    private static final String TAG = HttpBaseAsync.class.getSimpleName();
	protected static final String eNetworkError   = "info_msg_network_exception";
	protected static final String eNetworkTimeout = "info_msg_network_timeout";

	protected String url;
	protected HttpResponseListener onResponse;
	protected DefaultHttpClient mhttpClient = null;
	/**
	 * Empty means success. Any other value is the error key that onPostExecute passes to onError
	 * instead of delivering resultStr.
	 */
	protected String  stateCode = "";
	protected String  resultStr = "";	
	protected Hashtable<String, String> httpParams;
	
	protected HttpBaseAsync(String url, Hashtable<String, String> params, HttpResponseListener onResponse)
	{
		// The caller's entries are copied into a fresh table, so later edits to the caller's map
		// don't change this request. Null params leave the table empty.
		httpParams = new Hashtable<String, String>();
		mhttpClient = null;
		this.url = url;
		this.onResponse = onResponse;
		if(params != null)
			httpParams.putAll(params);
	}
	
	protected boolean getResponse(HttpResponse response, StringBuffer result)
	{
		boolean bResult = false;
		// Any status other than 200 returns false without reading the body, so result stays
		// unchanged.
		if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
		{
			LogUtil.LogD(TAG + "getResponse getStatusCode " + response.getStatusLine().getStatusCode() + " error !");
			return false;
		}
		
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			String line = "";
			while ((line = br.readLine()) != null)
			{
				// readLine strips line terminators, so a body of "a\nb" is appended as "ab".
				result.append(line);
			}
			bResult = true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			LogUtil.LogD(TAG + "getResponse Exception="+ e.getMessage());
		} finally {
			try {
				if (br!= null){
					br.close();
					br = null;
				}
			} catch (Exception e) {}
		}
		return bResult;
	}
	
	protected void onStop() {
		cancel(true);
	}
	
	@Override
	protected void onPostExecute(Object o) {	
		super.onPostExecute(o);
		try {			
			// Exceptions thrown inside the listener are caught and logged here, so they do not
			// escape onPostExecute.
			if (stateCode.equals(""))
				onResponse.onResponse(resultStr);
			else
				onResponse.onError(stateCode);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			LogUtil.LogD(TAG + "onResponse Exception="+ e.getMessage());
		}
		mhttpClient = null;
		this.onStop();
	}

	protected DefaultHttpClient getHttpClient()
	{
		return BetaHttpsPolicy.client(url);
	}
}
