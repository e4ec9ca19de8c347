/*
 * Sends batched event data to the backend: beacon events go to one path and advert events to
 * another. Both use the parent class's header-adding post, with a response wrapper around the
 * stored callback handler.
 */
package com.mibedor.android.adwalk.serviceinitiators;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.mibedor.android.adwalk.data.EventData;
import com.mibedor.android.comms.FeechaHttpResponseHandler;
import com.mibedor.android.comms.HttpSimpleCallbackHandler;
import com.mibedor.android.util.Base64;
import com.mibedor.android.util.JSON;

public class EventServiceInitiator extends WanderServiceInitiator {

	/**
	 * Both endpoints are fixed from ServiceUrls.CLIENT when the class loads.
	 */
	private static final String BEACON_EVENTS = ServiceUrls.CLIENT + "/b";
	private static final String ADVERT_EVENTS = ServiceUrls.CLIENT + "/a";

	public EventServiceInitiator(boolean sync,
			HttpSimpleCallbackHandler responseHandler) {
		super(sync, responseHandler);
	}

	public RequestHandle sendBeaconEvents(Context context, EventData eventData) {
		if (eventData != null) {
			try {
				// The body is the UTF-8 JSON, gzipped and Base64-encoded; on any failure,
				// including in serialisation, the method returns null and the handler is never
				// called.
				return post(context, BEACON_EVENTS, Base64.encodeBytes(
						JSON.SerializeAsString(eventData).getBytes("UTF-8"),
						Base64.GZIP), new FeechaHttpResponseHandler(
						responseHandler));
			} catch (Exception e) {
				return null;
			}
		}
		// A null eventData sends nothing and returns null.
		return null;
	}

	public RequestHandle sendAdvertEvents(final Context context,
			final EventData eventData) {
		if (eventData != null) {
			try {
				// Same encoding and null-on-failure handling as sendBeaconEvents; only the
				// endpoint differs.
				return post(context, ADVERT_EVENTS, Base64.encodeBytes(
						JSON.SerializeAsString(eventData).getBytes("UTF-8"),
						Base64.GZIP), new FeechaHttpResponseHandler(
						responseHandler));
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

}
