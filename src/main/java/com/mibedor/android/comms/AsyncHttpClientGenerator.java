/*
 * Holds one process-wide AsyncHttpClient. The static block sets it up once with 10 maximum
 * connections and 5 retries with a 10,000 ms retry timeout.
 */
package com.mibedor.android.comms;

import com.loopj.android.http.AsyncHttpClient;

import java.util.concurrent.TimeUnit;

public class AsyncHttpClientGenerator {
	private static AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	
	static {
		asyncHttpClient.setMaxConnections(10);
		asyncHttpClient.setMaxRetriesAndTimeout(5, (int) TimeUnit.SECONDS.toMillis(10));
	}
	
	public static AsyncHttpClient asyncHttpClient() {
		return asyncHttpClient;
	}
}
