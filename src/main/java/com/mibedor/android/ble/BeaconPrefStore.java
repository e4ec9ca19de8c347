/*
 * Persists beacon scanning state through the BasePrefStore save and get helpers, in a store named
 * "BlePrefStore". It holds the registered region UUIDs, the current scan configuration, the
 * periodic and quick scan flags, the last beacon detection time and the last chosen scan wait. The
 * UUID set and the scan configuration are cached in fields after the first read or write, and each
 * of their setters updates the cache and storage together. The add and remove helpers read the
 * cached set, change it and write it back, all under the object's lock.
 */
package com.mibedor.android.ble;

import android.content.Context;

import com.mibedor.android.ble.data.ScanConfiguration;
import com.mibedor.android.util.BasePrefStore;

import java.util.HashSet;
import java.util.Set;

public class BeaconPrefStore extends BasePrefStore {
    private static final String BEACON_REGIONS_KEY = "BEACON_REGIONS_KEY";
    private static final String CURRENT_SCAN_CONFIGURATION_KEY = "CURRENT_SCAN_CONFIGURATION_KEY";
    private static final String LAST_BEACON_DETECTED_TIMESTAMP_KEY = "LAST_BEACON_DETECTED_TIMESTAMP_KEY";
    private static final String LAST_SCAN_WAIT_TIME = "LAST_SCAN_WAIT_TIME";
    private static final String IS_PERIODIC_SCAN_KEY = "IS_PERIODIC_SCAN_KEY";
    private static final String QUICK_SCAN_KEY = "QUICK_SCAN_KEY";
    /**
     * Cache of the registered UUIDs. It is null until the first read or set, and after that
     * getBeaconRegisteredRegions hands out this same instance.
     */
    private Set<String> registeredUUids = null;

    public BeaconPrefStore(Context context) {
        super(context, "BlePrefStore");
    }

    /**
     * Wraps one UUID in a set and delegates. A null or "" UUID is ignored, with no write.
     */
    public synchronized void addBeaconRegisteredRegions(String uuid) {
        if (uuid != null && !"".equals(uuid)) {
            Set<String> uuids = new HashSet<String>();
            uuids.add(uuid);
            addBeaconRegisteredRegions(uuids);
        }
    }

    /**
     * Adds to the cached set in place and then saves it. A null or empty argument changes nothing.
     */
    public synchronized void addBeaconRegisteredRegions(Set<String> uuids) {
        if (uuids != null && uuids.size() > 0) {
            Set<String> storedUuids = getBeaconRegisteredRegions();
            storedUuids.addAll(uuids);
            setBeaconRegisteredRegions(storedUuids);
        }
    }

    public synchronized void removeBeaconRegisteredRegion(String uuid) {
        if (uuid != null && !"".equals(uuid)) {
            Set<String> uuids = new HashSet<String>();
            uuids.add(uuid);
            removeBeaconRegisteredRegions(uuids);
        }
    }

    /**
     * Follows the same read-modify-write as adding, using removeAll. UUIDs that are not stored are
     * ignored.
     */
    public synchronized void removeBeaconRegisteredRegions(Set<String> uuids) {
        if (uuids != null && uuids.size() > 0) {
            Set<String> storedUuids = getBeaconRegisteredRegions();
            storedUuids.removeAll(uuids);
            setBeaconRegisteredRegions(storedUuids);
        }
    }

    /**
     * With null, only the cache becomes an empty set and nothing is saved. A fresh store instance
     * would still read the previously saved set.
     */
    public synchronized void setBeaconRegisteredRegions(Set<String> uuids) {
        if (uuids != null) {
            registeredUUids = uuids;
            saveData(BEACON_REGIONS_KEY, uuids);
        } else {
            registeredUUids = new HashSet<String>();
        }
    }

    /**
     * Loads from storage only on the first call. The result is the live cache, so a caller that
     * mutates it changes what later calls return, without saving.
     */
    public synchronized Set<String> getBeaconRegisteredRegions() {
        if (registeredUUids == null) {
            registeredUUids = getSet(BEACON_REGIONS_KEY, String.class);
        }
        return registeredUUids;
    }

    public synchronized boolean isPeriodicScanMode() {
        return getObject(IS_PERIODIC_SCAN_KEY, Boolean.class);
    }

    public void setPeriodicScanMode(boolean isPeriodicScanMode) {
        saveData(IS_PERIODIC_SCAN_KEY, isPeriodicScanMode);
    }

    public synchronized void setLastBeaconDetectedTimestamp(long lastBeaconDetectedTimestamp) {
        saveData(LAST_BEACON_DETECTED_TIMESTAMP_KEY, lastBeaconDetectedTimestamp);
    }

    public synchronized long getLastBeaconDetectedTimestamp() {
        return getObject(LAST_BEACON_DETECTED_TIMESTAMP_KEY, Long.class);
    }

    public synchronized void setLastScanWaitTime(long lastScanWaitTime) {
        saveData(LAST_SCAN_WAIT_TIME, lastScanWaitTime);
    }

    public synchronized long getLastScanWaitTime() {
        return getObject(LAST_SCAN_WAIT_TIME, Long.class);
    }

    private ScanConfiguration currentConfiguration;

    /**
     * Uses the cache first, then the stored value, then the library default. With nothing stored,
     * setCurrentConfiguration caches the default and saves it, so later loads read that saved
     * value.
     */
    public synchronized ScanConfiguration getOrCreateDefaultScanConfiguration() {
        if (currentConfiguration == null) {
            currentConfiguration = this.getObject(CURRENT_SCAN_CONFIGURATION_KEY, ScanConfiguration.class);
            if (currentConfiguration == null) {
                setCurrentConfiguration(ScanConfiguration.getDefaultScanConfiguration());
            }
        }

        return currentConfiguration;
    }

    /**
     * A null argument is ignored, and the previous cached and stored configuration stay in place.
     */
    public synchronized void setCurrentConfiguration(ScanConfiguration currentConfiguration) {
        if (currentConfiguration != null) {
            this.currentConfiguration = currentConfiguration;
            this.saveData(CURRENT_SCAN_CONFIGURATION_KEY, currentConfiguration);
        }
    }

    public boolean isQuickScan() {
        return getObject(QUICK_SCAN_KEY, Boolean.class);
    }

    public void setQuickScan(boolean isQuickScan) {
        this.saveData(QUICK_SCAN_KEY, isQuickScan);
    }

}
