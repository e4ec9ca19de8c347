package com.mibedor.android.adwalk.serviceinitiators;

public class ServiceUrls {

	public static final String PRODUCTION = "https://backend.example";

	/**
	 * Every endpoint URL is built from this base.
	 */
	public static final String SERVER_URL = PRODUCTION;
	public static final String SERVER_URL_REST = SERVER_URL + "/rest";

	public static final String CLIENT = SERVER_URL_REST + "/pb";

}
