/*
 * Static entry points the host app calls at startup and at activity lifecycle events. init writes
 * the app, organisation, property and location settings to the store, starts beacon scanning and
 * tracking, and resets content state after a database schema upgrade. Creating the main activity
 * schedules the data update alarm and the property geofence. Resume and pause start and end
 * tracking sessions. One store is created lazily and shared by all calls.
 */
package com.mibedor.wander;

import android.content.Context;

import com.mibedor.wander.beacon.BeaconManager;
import com.mibedor.wander.dao.DaoMaster;
import com.mibedor.wander.geofence.GeofenceManager;
import com.mibedor.wander.store.WanderStore;
import com.mibedor.wander.tracking.TrackingManager;

public class Wander {
	private static WanderStore wanderStore;

	/**
	 * propertyLatLong must hold at least two values: latitude at index 0 and longitude at index 1.
	 */
	public static void init(Context applicationContext, String appName, long organizationId, long propertyId, double[] propertyLatLong) {
		WanderStore wanderStore = initOrGetStore(applicationContext);
		wanderStore.setAppName(appName);
		wanderStore.setOrganizationId(organizationId);
		wanderStore.setPropertyId(propertyId);
		wanderStore.setPropertyLatitude(propertyLatLong[0]);
		wanderStore.setPropertyLongitude(propertyLatLong[1]);

		BeaconManager.takeOff(applicationContext);
		TrackingManager.init(applicationContext, appName);

		// reset cached content state when the stored schema version is older than the database's
		if (wanderStore.getLastDbSchemaVersion() < DaoMaster.SCHEMA_VERSION) {
			wanderStore.setHasFeedItems(false);
			wanderStore.setLastDataPullTimestamp(0);
			wanderStore.setLastDbSchemaVersion(DaoMaster.SCHEMA_VERSION);
		}
	}

	public static void onAppLoadFirstTime(Context applicationContext) {

	}

	public static void onSplashScreenCreated(Context applicationContext) {

	}

	public static void onMainAcitivityCreated(Context applicationContext) {
		// Schedules the update alarm only if it is not already registered, so repeated activity
		// creation adds no duplicate alarm.
		DataUpdateAlarmReceiver.setAlarmIfNotSet(applicationContext);

		GeofenceManager geofenceManager = new GeofenceManager(applicationContext);
		geofenceManager.addProperyGeofence();
	}

	public static void onActivityResumed(Context applicationContext) {
		TrackingManager.startSession(applicationContext);

	}

	public static void onActivityPaused(Context applicationContext) {
		TrackingManager.endSession(applicationContext);
	}

	public static boolean isUserOptedInForDeals(Context applicationContext) {
		return initOrGetStore(applicationContext).isUserOptedInForDeals();
	}

	public static void setUserOptedInForDeals(Context applicationContext, boolean optInForDeals) {
		initOrGetStore(applicationContext).setUserOptedInForDeals(optInForDeals);
	}

	private static WanderStore initOrGetStore(Context applicationContext) {
		// The first caller's context creates the store, and later calls reuse it whatever context
		// they pass.
		if (wanderStore == null) {
			wanderStore = new WanderStore(applicationContext);
		}
		return Wander.wanderStore;
	}

}
