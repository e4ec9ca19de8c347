package com.mibedor.android.adwalk.serviceinitiators;

public class ServiceUrls {

	public static final String PRODUCTION = "https://backend.example";

	/**
	 * A Java system property that, when set to a server's scheme://host[:port], sends every
	 * request of the app there instead, with the same paths (a stand-in on this machine, say).
	 */
	public static final String SERVER_PROPERTY = "aeonbig.server";

	/**
	 * The URL as it is, or on the server the property names.
	 */
	public static String onServer(String url) {
		String server = System.getProperty(SERVER_PROPERTY);
		if (server == null) {
			return url;
		}
		int pathStart = url.indexOf('/', url.indexOf("//") + 2);
		return pathStart < 0 ? server : server + url.substring(pathStart);
	}

	/**
	 * Every endpoint URL is built from this base.
	 */
	public static final String SERVER_URL = onServer(PRODUCTION);
	public static final String SERVER_URL_REST = SERVER_URL + "/rest";

	public static final String CLIENT = SERVER_URL_REST + "/pb";

}
