/*
 * Persists the app's settings, timestamps, counters and flags for property, beacon scanning, feed
 * and onboarding state through the saveData and getObject calls inherited from BasePrefStore, each
 * value under its own short string key. Most members are a one-line getter and setter pair over a
 * single key. The configuration and the two content-category collections are also kept in static
 * fields shared by every instance. A value set through one WanderStore is therefore returned by
 * all others in the process without reading storage again.
 */
package com.mibedor.wander.store;

import android.content.Context;

import com.mibedor.android.adwalk.data.Configuration;
import com.mibedor.android.util.BasePrefStore;

import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class WanderStore extends BasePrefStore {

    /**
     * A setter and its getter are linked only by the key string; changing a key means values
     * already saved under the old string are no longer read.
     */
    private static final String LAST_UPDATE_KEY = "luk";
    private static final String ORGANIZATION_ID_KEY = "oidk";
    private static final String PROPERTY_ID_KEY = "pidk";
    private static final String BLUETOOTH_FORCE_ON_KEY = "blefk";
    private static final String USER_OPTED_GEOFENCE_KEY = "uogk";
    private static final String HAS_ITEMS = "hik";
    private static final String HAS_ONBOARDED = "hok";
    private static final String CHEAT_CODE_ENABLED_KEY = "ccek";
    private static final String FEED_SHOULD_REFRESH_LIST = "fsrl";

    //properties specific
    private static final String PROPERTY_LAT = "plat";
    private static final String PROPERTY_LONG = "plong";
    private static final String APP_NAME = "appName";

    //beacon states
    private static final String BEACON_REGION_ENTER_TIMESTAMP = "bret";
    private static final String NEXT_ALLOWED_START_SCAN_TIME = "nasct";
    private static final String NO_BEACON_DETECTED_SUCCESS = "nbsc";
    private static final String RESET_BEACON_COUNT_TIMESTAMP = "rbct";
    private static final String LAST_BEACON_DETECTED_TIMESTAMP = "lbdt";
    private static final String LAST_PUSH_ADVERT_SHOWN_TIMESTAMP = "lpast";
    private static final String LAST_CONFIG_UPDATE_TIME = "lcut";
    private static final String LAST_SEGMENTATION_UPDATE_TIME = "lsegut";
    private static final String KEY_CONFIGURATION = "kcon";
    private static final String PROP_DATA_UPDATE_TIME = "pdut";
    private static final String APP_INSTALL_TIME = "aitk";
    private static final String KNOWN_CONTENT_CATEGORIES = "kccat";
    private static final String SELECTED_CONTENT_CATEGORIES = "sccat";

    /**
     * Cached copy shared across all instances; it stays null until getOrCreateDefaultConfiguration
     * or setConfiguration fills it.
     */
    private static Configuration configuration;


    /**
     * Process-wide caches for the category collections; null means not yet loaded, and the getters
     * load them on first use.
     */
    private static Set<String> selectedContentCategories;
    private static List<String> knownContentCategories;

    /**
     * Every instance passes the same store name to the base class, so instances built from any
     * Context address the same set of keys.
     */
    public WanderStore(Context context) {
        super(context, "BeaconDRe.BeaconPrefStore");
    }

    public void setAppInstallTime(long timeInMs){
        saveData(APP_INSTALL_TIME, timeInMs);
    }

    public long getAppInstallTime(){
        return getObject(APP_INSTALL_TIME, Long.class);
    }

    public long getOrganisationId() {
        return getObject(ORGANIZATION_ID_KEY, Long.class);
    }

    public void setOrganizationId(long organizationId) {
        saveData(ORGANIZATION_ID_KEY, organizationId);
    }

    public void setPropertyId(long propertyId) {
        saveData(PROPERTY_ID_KEY, propertyId);
    }

    public void setPropertyLatitude(double lat) {
        saveData(PROPERTY_LAT, lat);
    }

    public double getPropertyLatitude() {
        return getObject(PROPERTY_LAT, Double.class);
    }

    public void setPropertyLongitude(double lng) {
        saveData(PROPERTY_LONG, lng);
    }

    public double getPropertyLongitude() {
        return getObject(PROPERTY_LONG, Double.class);
    }

    /**
     * Two-element array with latitude at index 0 and longitude at index 1, each read from its own
     * key on every call.
     */
    public double[] getPropertyLocation() {
        return new double[]{getPropertyLatitude(), getPropertyLongitude()};
    }

    public void setAppName(String appName) {
        saveData(APP_NAME, appName);
    }

    public String getAppName() {
        return getObject(APP_NAME, String.class);
    }

    public long getPropertyId() {
        return getObject(PROPERTY_ID_KEY, Long.class);
    }

    public long getBeaconRegionEnterTimestamp() {
        return getObject(BEACON_REGION_ENTER_TIMESTAMP, Long.class);
    }

    public void setBeaconRegionEnterTimestamp(long timeInMillis) {
        saveData(BEACON_REGION_ENTER_TIMESTAMP, timeInMillis);
    }

    public long getAllowedStartScanTime() {
        return getObject(NEXT_ALLOWED_START_SCAN_TIME, Long.class);
    }

    public void setAllowedStartScanTime(long timeInMillis) {
        saveData(NEXT_ALLOWED_START_SCAN_TIME, timeInMillis);
    }

    /**
     * Read-then-write through the two methods below, so a stored count of 3 becomes 4.
     */
    public void incrementBeaconDetectedScanCount() {
        setBeaconDetectedSuccessCount(getBeaconDetectedSuccessCount() + 1);
    }

    public int getBeaconDetectedSuccessCount() {
        return getObject(NO_BEACON_DETECTED_SUCCESS, Integer.class);
    }

    public void setBeaconDetectedSuccessCount(int noBeaconScans) {
        saveData(NO_BEACON_DETECTED_SUCCESS, noBeaconScans);
    }

    public long getLastBeaconDetectedTimestamp() {
        return getObject(LAST_BEACON_DETECTED_TIMESTAMP, Long.class);
    }

    public void setLastBeaconDetectedTimestamp(long timeInMillis) {
        saveData(LAST_BEACON_DETECTED_TIMESTAMP, timeInMillis);
    }

    public boolean isBleForcedByGeofence() {
        return getObject(BLUETOOTH_FORCE_ON_KEY, Boolean.class);
    }

    public void setBleForcedByGeofence(boolean forcedByGeofence) {
        saveData(BLUETOOTH_FORCE_ON_KEY, forcedByGeofence);
    }

    public void setResetBeaconScanCountTimestamp(long timeInMs) {
        saveData(RESET_BEACON_COUNT_TIMESTAMP, timeInMs);
    }

    public long getResetBeaconScanCountTimestamp() {
        return getObject(RESET_BEACON_COUNT_TIMESTAMP, Long.class);
    }

    public boolean isUserOptedInForDeals() {
        return getObject(USER_OPTED_GEOFENCE_KEY, Boolean.class);
    }

    public void setUserOptedInForDeals(boolean hasUserOptedIn) {
        saveData(USER_OPTED_GEOFENCE_KEY, hasUserOptedIn);
    }

    /**
     * Stored under the LAST_CONFIG_UPDATE_TIME key, which getNextConfigurationUpdateTime reads
     * back.
     */
    public void setNextConfigurationUpdateTime(long epochTime) {
        saveData(LAST_CONFIG_UPDATE_TIME, epochTime);
    }

    public long getNextConfigurationUpdateTime() {
        return getObject(LAST_CONFIG_UPDATE_TIME, Long.class);
    }

    public void setLastSegmentationUpdateTime(long epochTime) {
        saveData(LAST_SEGMENTATION_UPDATE_TIME, epochTime);
    }

    public long getLastSegmentationUpdateTime() {
        return getObject(LAST_SEGMENTATION_UPDATE_TIME, Long.class);
    }

    public void setHasFeedItems(boolean hasFeedItems) {
        saveData(HAS_ITEMS, hasFeedItems);
    }

    public boolean getHasFeedItems() {
        return getObject(HAS_ITEMS, Boolean.class);
    }

    public void setLastDataPullTimestamp(long epochTime) {
        saveData(LAST_UPDATE_KEY, epochTime);
    }

    public long getLastDataPullTimestamp() {
        return getObject(LAST_UPDATE_KEY, Long.class);
    }

    public void setShouldRefreshList(boolean shouldRefresh) {
        saveData(FEED_SHOULD_REFRESH_LIST, shouldRefresh);
    }

    public boolean getShouldRefreshList() {
        return getObject(FEED_SHOULD_REFRESH_LIST, Boolean.class);
    }

    public void setLastPushAdvertShownTimestamp(long epochTime) {
        saveData(LAST_PUSH_ADVERT_SHOWN_TIMESTAMP, epochTime);
    }

    public long getLastPushAdvertShownTimestamp() {
        return getObject(LAST_PUSH_ADVERT_SHOWN_TIMESTAMP, Long.class);
    }

    public boolean hasOnboarded() {
        return getObject(HAS_ONBOARDED, Boolean.class);
    }

    public void setHasOnboarded(boolean onboarded) {
        saveData(HAS_ONBOARDED, onboarded);
    }

    public boolean isCheatCodeEnabled() {
        return getObject(CHEAT_CODE_ENABLED_KEY, Boolean.class);
    }

    public void  setCheatCodeEnabled(boolean isEnabled) {
        saveData(CHEAT_CODE_ENABLED_KEY, isEnabled);
    }

    /**
     * Returns the cached configuration if there is one, else loads it from storage, else builds a
     * default and saves it. Because the cache is static, once it is filled it is returned without
     * touching storage until setConfiguration replaces it.
     */
    public synchronized Configuration getOrCreateDefaultConfiguration() {
        if (configuration == null) {
            configuration = getObject(KEY_CONFIGURATION, Configuration.class);
            if (configuration == null) { //if still still null, it means it has never been created before.
                configuration = Configuration.getDefaultConfiguration();

                // Overrides applied on top of the defaults: scanning is not always on, the long
                // wait is 60 s (60000 ms) and the short wait is 40 s (40000 ms).
                configuration.setAlwaysScan(false);
                configuration.setLongScanWaitTime(TimeUnit.SECONDS.toMillis(60));
                configuration.setShortScanWaitTime(TimeUnit.SECONDS.toMillis(40));
                // Saving here makes the default persistent, so the next process launch finds it in
                // the getObject step above instead of rebuilding it.
                setConfiguration(configuration);
            }
        }
        return configuration;
    }

    /**
     * A null argument is ignored and leaves both the cache and the stored configuration unchanged.
     * Otherwise the cache is replaced before the save, so readers in this process see the new
     * value at once.
     */
    public synchronized void setConfiguration(Configuration configuration) {

        if (configuration != null) {
            WanderStore.configuration = configuration;
            saveData(KEY_CONFIGURATION, configuration);
        }
    }

    public void setRefDataUpateTime(long epochTime){
        saveData(PROP_DATA_UPDATE_TIME, epochTime);
    }

    public long getRefDataUpateTime(){
        return getObject(PROP_DATA_UPDATE_TIME, Long.class);
    }

    /**
     * Uses a literal key rather than one of the constants above; both methods must keep the same
     * string.
     */
    public void setLastDbSchemaVersion(int dbVersion){
        saveData("db_schema", dbVersion);
    }

    public int getLastDbSchemaVersion(){
        return getObject("db_schema", Integer.class);
    }

    /**
     * The cache holds the caller's list object itself, not a copy. Later changes to that list
     * therefore show up in getKnownContentCategories without being saved.
     */
    public void setKnownContentCategories(List<String> knownCategories){
        knownContentCategories = knownCategories;
        saveDataSerializeAsync(KNOWN_CONTENT_CATEGORIES, knownCategories);
    }

    public List<String> getKnownContentCategories(){

        // Loads only while the cache is null; once a non-null list is loaded or set, storage is
        // not read again in this process. If storage yields null, the next call tries again.
        if(knownContentCategories == null){
            knownContentCategories = getList(KNOWN_CONTENT_CATEGORIES, String.class);
        }

        return knownContentCategories;
    }

    /**
     * Same pattern as setKnownContentCategories: the cache takes the given set by reference and is
     * updated before the save call.
     */
    public void setSelectedCategories(Set<String> categories){
        selectedContentCategories = categories;
        saveDataSerializeAsync(SELECTED_CONTENT_CATEGORIES, categories);
    }

    public Set<String> getSelectedCategories(){

        // Lazy load as in getKnownContentCategories, reading the stored set through getSet.
        if(selectedContentCategories == null) {
            selectedContentCategories = getSet(SELECTED_CONTENT_CATEGORIES, String.class);
        }

        return selectedContentCategories;
    }
}
