/*
 * Base for service callers that send JSON HTTP requests through a loopj client: either a fresh
 * synchronous client per instance or the shared asynchronous one. Subclasses call get, post, put
 * and delete with a FeechaHttpResponseHandler. They use the static helpers to fill URL
 * placeholders and append query parameters to a StringBuilder before sending.
 */
package com.mibedor.android.comms;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public abstract class BaseServiceInitiator {
	protected AsyncHttpClient client;
	protected HttpSimpleCallbackHandler responseHandler;

	public BaseServiceInitiator(boolean sync, HttpSimpleCallbackHandler responseHandler) {
		if (sync) {
			client = new SyncHttpClient();
		} else {
			client = AsyncHttpClientGenerator.asyncHttpClient();
		}
		// On the shared async client this sets the timeout to 45,000 ms for every user of that
		// instance.
		client.setTimeout((int)TimeUnit.SECONDS.toMillis(45));
		this.responseHandler = responseHandler;
	}
	
	protected RequestHandle get(Context context, String url, Header[] headers, FeechaHttpResponseHandler responseHandler) {
    	return client.get(context, url, headers, (RequestParams) null, responseHandler);
    }
	
    /**
     * post and put send the JSON string as a UTF-8 body with content type application/json. A null
     * string sends no body.
     */
    protected RequestHandle post(Context context, String url, String jsonEntity, Header[] headers, FeechaHttpResponseHandler responseHandler) throws UnsupportedEncodingException {
       	return client.post(context, url, headers, jsonEntity != null ? new StringEntity(jsonEntity, "UTF-8") : null, "application/json", responseHandler);
    }
    
    protected RequestHandle delete(Context context, String url, Header[] headers, FeechaHttpResponseHandler responseHandler) {
       	return client.delete(context, url, headers, responseHandler);
    }
    
    protected RequestHandle put(Context context, String url, Header[] headers, String jsonEntity, FeechaHttpResponseHandler responseHandler) throws UnsupportedEncodingException {
       	return client.put(context, url, headers, jsonEntity != null ? new StringEntity(jsonEntity, "UTF-8") : null, "application/json", responseHandler);
    }

	/**
	 * Replaces only the first occurrence, and only when it starts after index 0. For example, url
	 * "/users/{id}" with constant "{id}" and val "42" gives "/users/42".
	 */
	public static void replaceUrlConstant(StringBuilder url, String constant, String val) {
		int index = url.indexOf(constant);
		if ( index > 0){
			url.replace(index, index+constant.length(), val);
		}
	}
	
	public static void appendCursor(StringBuilder url, String cursor) {
		appendQueryParam(url, "cursor", cursor);
	}
	
	public static void appendListQueryParam(StringBuilder url, String queryKey, Collection<String> values) {
		if (values != null && queryKey != null) {
			for (String value : values)
				appendQueryParam(url, queryKey, value);
		}
	}
	
	/**
	 * Null or empty values are skipped. The separator is '?' until the URL holds one, then '&', so
	 * "/feed" plus cursor=abc and then tag=x becomes "/feed?cursor=abc&tag=x". Values are appended
	 * as given, without encoding.
	 */
	public static void appendQueryParam(StringBuilder url, String queryKey, String queryVal) {
    	
		if(queryVal != null && !queryVal.isEmpty()) {
			if( url.indexOf("?") > 0) {
				url.append('&');
			} else {
				url.append('?');
			}
			url.append(queryKey+"="+queryVal);
		}
	}
}
