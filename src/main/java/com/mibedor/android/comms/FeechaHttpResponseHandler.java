/*
 * Turns loopj response bytes into an Envelope and reports the outcome to an
 * HttpSimpleCallbackHandler, passing the caller's handlerContext map through unchanged. The
 * constructors pick the parse mode: a key and value class select map parsing; otherwise
 * jsonEntityClass is parsed as one object, or as a list when isList is set, defaulting to Object.
 * On success the body is decoded and parsed off the delivery thread, then the result goes back
 * through postRunnable. Failures are reported straight away with the raw body. With no callback,
 * both paths do nothing.
 */
package com.mibedor.android.comms;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.Header;

public class FeechaHttpResponseHandler extends AsyncHttpResponseHandler {

	private static final String LOG_TAG = "FeechaHttpResponseHandler";
	private HttpSimpleCallbackHandler callback;
	private Class<?> jsonEntityClass, mapKeyClass, mapValueClass;
	private boolean isList;
	private Map<String, String> handlerContext;

	public FeechaHttpResponseHandler(Map<String, String> handlerContext, HttpSimpleCallbackHandler callback, Class<?> mapKeyClass, Class<?> mapValueClass) {
		this.handlerContext = handlerContext;
		this.callback = callback;
		this.mapKeyClass = mapKeyClass;
		this.mapValueClass = mapValueClass;
	}

	public FeechaHttpResponseHandler(Map<String, String> handlerContext, HttpSimpleCallbackHandler callback, Class<?> jsonEntityClass, boolean isList) {
		this.handlerContext = handlerContext;
		this.callback = callback;
		this.jsonEntityClass = jsonEntityClass;
		this.isList = isList;
	}

	public FeechaHttpResponseHandler(Map<String, String> handlerContext, HttpSimpleCallbackHandler callback, Class<?> jsonEntityClass) {
		this(handlerContext, callback, jsonEntityClass, false);
	}

	public FeechaHttpResponseHandler(Map<String, String> handlerContext, HttpSimpleCallbackHandler callback) {
		this(handlerContext, callback, Object.class);
	}

	public FeechaHttpResponseHandler(HttpSimpleCallbackHandler callback, Class<?> jsonEntityClass, boolean isList) { this(null, callback, jsonEntityClass, isList); }

	public FeechaHttpResponseHandler(HttpSimpleCallbackHandler callback, Class<?> jsonEntityClass) {
		this(callback, jsonEntityClass, false);
	}

	public FeechaHttpResponseHandler(HttpSimpleCallbackHandler callback) {
		this(callback, Object.class);
	}

	public FeechaHttpResponseHandler() { this(null); }

	@Override
	public final void onSuccess(int statusCode, Header[] headers, final byte[] responseBytes) {
		if (callback != null) {

			if (statusCode == 204) { // Handle No Content status code specially
				// Call the callback with success type with an empty entity
				callback.onSuccess(new Envelope(), this.handlerContext);
			} else {

				// A body with content is decoded with the handler's charset and then parsed. A
				// null result from decoding or parsing is reported as failure 801, together with
				// the raw string.
				Runnable r = new Runnable() {

					@Override
					public void run() {
						final String responseStr = getResponseString(responseBytes,
								getCharset());
						final Envelope responseData = parseResponse(responseStr);

						// The callback goes through postRunnable, the library's own dispatch,
						// instead of being called directly from the parsing thread.
						postRunnable(new Runnable() {

							@SuppressWarnings("unchecked")
							@Override
							public void run() {
								if (responseData != null) {
									callback.onSuccess(responseData, handlerContext);
								} else {
									callback.onFailure(
											StatusCode.PARSE_ERROR.httpStatusCode, responseStr, handlerContext, null);
								}
							}
						});
					}
				};

					// In asynchronous mode parsing runs on a new thread. In synchronous mode it
					// runs inline on the calling thread.
					if (!getUseSynchronousMode()) {
						new Thread(r).start();
					} else {
						r.run();
					}
			}
		}
	}

	@Override
	public final void onFailure(int statusCode, Header[] headers,
			byte[] responseBytes, Throwable throwable) {
		if (callback != null) {
			// An IOException of any kind (refused, timed out, unknown host) is mapped to 800; other
			// failures keep the original status code.
			if (throwable instanceof IOException) {
				callback.onFailure(
						StatusCode.BAD_CONNECTION.httpStatusCode,
						getResponseString(responseBytes, getCharset()), handlerContext, throwable);
			} else {
				callback.onFailure(statusCode,
						getResponseString(responseBytes, getCharset()), handlerContext, throwable);
			}
		}
	}

	/**
	 * Precedence: a null string gives null. If both map classes are set, map parsing is used.
	 * Otherwise isList picks list or single-object parsing, with a null jsonEntityClass treated as
	 * Object.
	 */
	protected Envelope parseResponse(String responseStr) {
		return (responseStr == null ? null : (mapKeyClass != null && mapValueClass != null ? ResponseJsonParser
				.DeserializeMapResponse(responseStr, mapKeyClass, mapValueClass) : isList ?
				ResponseJsonParser.DeserializeListResponse(responseStr,
						jsonEntityClass != null ? jsonEntityClass : Object.class)
				: ResponseJsonParser.DeserializeObjectResponse(responseStr,
						jsonEntityClass != null ? jsonEntityClass : Object.class)));
	}

	/**
	 * Null bytes give null. An unsupported charset name is logged and also gives null.
	 */
	public static String getResponseString(byte[] stringBytes, String charset) {
		String ret = null;
		if (stringBytes != null) {
			try {
				ret = new String(stringBytes, charset);
			} catch (UnsupportedEncodingException e) {
				Log.e(LOG_TAG, "Encoding response into string failed", e);
			}
		}
		return ret;
	}

}
