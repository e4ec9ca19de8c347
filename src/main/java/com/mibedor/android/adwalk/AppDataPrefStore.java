/*
 * Preference-backed store for the beacon module's flags, region UUIDs, Configuration and an id
 * string, kept under the name "appDataPrefStore". Every accessor is synchronized on the store. The
 * Configuration is cached in memory after its first read, so later calls skip storage.
 */
package com.mibedor.android.adwalk;

import android.content.Context;

import com.mibedor.android.adwalk.data.Configuration;
import com.mibedor.android.util.BasePrefStore;

import java.util.Set;

public class AppDataPrefStore extends BasePrefStore {
	/* Keys */
	private static final String KEY_HAS_TAKEN_OFF = "KEY_HAS_TAKEN_OFF";
	private static final String KEY_BEACON_REGION_UUIDS = "KEY_BEACON_REGION_UUIDS";
	private static final String KEY_CONFIGURATION = "KEY_CONFIGURATION";
	private static final String KEY_LAST_BEACON_EVENT_NO_BEACONS_DETECTED = "KEY_LAST_BEACON_EVENT_NO_BEACONS_DETECTED";
	private static final String KEY_FEECHA_UUID = "KEY_FEECHA_UUID";

	/* Data */
	private Configuration configuration;

	public AppDataPrefStore(Context context) {
		super(context, "appDataPrefStore");
	}

	public synchronized boolean isLastBeaconEventNoBeaconsDetected() {
		return getObject(KEY_LAST_BEACON_EVENT_NO_BEACONS_DETECTED, Boolean.class);
	}

	public synchronized void setLastBeaconEventNoBeaconsDetected(boolean lastBeaconEventNoBeaconsDetected) {
		saveData(KEY_LAST_BEACON_EVENT_NO_BEACONS_DETECTED, lastBeaconEventNoBeaconsDetected);
	}	

	public synchronized boolean hasTakenOff() {
		return getObject(KEY_HAS_TAKEN_OFF, Boolean.class);
	}

	public synchronized void setHasTakenOff(boolean takenOff) {
		saveData(KEY_HAS_TAKEN_OFF, takenOff);
	}

	public synchronized void setBeaconRegionUuids(Set<String> beaconRegionUuids) {
		// Null or empty sets are ignored, so a stored set can't be emptied through here; the write
		// uses the asynchronous serializing save.
		if (beaconRegionUuids != null && beaconRegionUuids.size() > 0) {
			saveDataSerializeAsync(KEY_BEACON_REGION_UUIDS, beaconRegionUuids);
		}
	}

	public synchronized Set<String> getBeaconRegionUuids() {
		return getSet(KEY_BEACON_REGION_UUIDS, String.class);
	}
	
	/**
	 * The first call loads from storage; if nothing is stored, defaults go through
	 * setConfiguration, so they are both cached and saved for later calls and restarts.
	 */
	public synchronized Configuration getOrCreateDefaultConfiguration() {
		if (configuration == null) {
			configuration = getObject(KEY_CONFIGURATION, Configuration.class);
			if (configuration == null) {
				setConfiguration(Configuration.getDefaultConfiguration());
			}
		}
		return configuration;
	}
	
	public synchronized void setConfiguration(Configuration configuration) {
		// Null is ignored, keeping the previous cached and stored value.
		if (configuration != null) {
			this.configuration = configuration;
			saveData(KEY_CONFIGURATION, configuration);
		}
	}
	
	public synchronized String getFeechaUUid() {
		return getObject(KEY_FEECHA_UUID, String.class);
	}
	
	public synchronized void setFeechaUUid(String uid) {
		// A null id is ignored rather than erasing the stored one.
		if (uid != null) {
			saveData(KEY_FEECHA_UUID, uid);
		}
	}
}
