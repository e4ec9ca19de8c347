/*
 * Wraps the base class's get, post, delete and put so that every request carries the same set of
 * device and app headers, built fresh from the context on each call. Subclasses call these
 * protected methods instead of the base ones.
 */
package com.mibedor.android.adwalk.serviceinitiators;

import android.content.Context;
import android.os.Build;

import com.loopj.android.http.RequestHandle;
import com.mibedor.android.ble.BeaconScanner;
import com.mibedor.android.comms.BaseServiceInitiator;
import com.mibedor.android.comms.FeechaHttpResponseHandler;
import com.mibedor.android.comms.HttpSimpleCallbackHandler;
import com.mibedor.android.util.DeviceIdentifierUtil;

import java.io.UnsupportedEncodingException;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public abstract class WanderServiceInitiator extends BaseServiceInitiator {

	/**
	 * Sent as the app version header; it stays empty unless code sets it before requests are made.
	 */
	public static String APP_VERSION = "";

	protected RequestHandle get(Context context, String url,
			FeechaHttpResponseHandler responseHandler) {
		return super.get(context, url, getWanderHeaders(context), responseHandler);
	}

	protected RequestHandle post(Context context, String url, String body,
			FeechaHttpResponseHandler responseHandler)
			throws UnsupportedEncodingException {
		return super.post(context, url, body, getWanderHeaders(context),
				responseHandler);
	}

	protected RequestHandle delete(Context context, String url,
			FeechaHttpResponseHandler responseHandler) {
		return super.delete(context, url, getWanderHeaders(context),
				responseHandler);
	}

	protected RequestHandle put(Context context, String url, String body,
			FeechaHttpResponseHandler responseHandler)
			throws UnsupportedEncodingException {
		// The base put takes the headers before the body, the reverse of the base post.
		return super.put(context, url, getWanderHeaders(context), body,
				responseHandler);
	}

	public WanderServiceInitiator(boolean sync,
			HttpSimpleCallbackHandler responseHandler) {
		super(sync, responseHandler);
	}

	private static Header[] getWanderHeaders(Context context) {
		// The headers carry a device id, the OS name, the SDK level as a decimal string, the
		// model, the app version, the package name, BLE availability and the default time zone's
		// raw offset in milliseconds. The raw offset ignores daylight saving, so UTC+1 gives
		// 3600000.
		return new Header[] {
				new BasicHeader("x-wander-udid", DeviceIdentifierUtil
						.generateUuid(context)),
				new BasicHeader("x-wander-os", "android"),
				new BasicHeader("x-wander-osversion", ""
						+ Build.VERSION.SDK_INT),
				new BasicHeader("x-wander-device", Build.MODEL),
				new BasicHeader("x-wander-appversion",
						APP_VERSION),
				new BasicHeader(
						"x-wander-appid",
						context.getPackageName()),
				new BasicHeader("x-wander-bleavailable", ""
						+ BeaconScanner.doesDeviceHaveBle(context)),
				new BasicHeader("x-wander-tzoffset", ""
						+ TimeZone.getDefault().getRawOffset()) };
	}
}
