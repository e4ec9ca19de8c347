/*
 * Receives each request's result: a parsed Envelope on success, or a status code, raw body and
 * cause on failure.
 */
package com.mibedor.android.comms;

import java.util.Map;

public interface HttpSimpleCallbackHandler {
	void onSuccess(Envelope responseData, Map<String, String> handlerContext);
	void onFailure(int statusCode, String responseFailureString, Map<String, String> handlerContext, Throwable t);
}
