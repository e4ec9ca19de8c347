/*
 * Process-wide singleton that links beacon scanning with event logging. Static entry points read
 * the stored Configuration from AppDataPrefStore and hand its region UUIDs and scan settings to
 * BeaconScanService. The callbacks for beacons sensed, no beacons sensed and advert events write
 * to an SQL-backed EventStore and re-arm a wakeful alarm that starts EventsSyncService through
 * AdWalkAlarmReceiver. Each logged event carries the last known location and whether Bluetooth is
 * on. A preference flag records whether the last scan outcome was empty, so a run of empty scans
 * schedules only one beacon sync.
 */
package com.mibedor.android.adwalk;

import android.content.Context;

import com.mibedor.android.adwalk.data.Configuration;
import com.mibedor.android.adwalk.data.Event;
import com.mibedor.android.adwalk.data.EventDataParamKeys;
import com.mibedor.android.adwalk.data.EventNames;
import com.mibedor.android.adwalk.eventstore.EventStore;
import com.mibedor.android.adwalk.eventstore.EventStoreFactory;
import com.mibedor.android.adwalk.eventstore.EventStoreType;
import com.mibedor.android.ble.BeaconScanService;
import com.mibedor.android.ble.BeaconScanner;
import com.mibedor.android.ble.BleNotSupportedException;
import com.mibedor.android.ble.TestListener;
import com.mibedor.android.ble.data.BeaconView;
import com.mibedor.android.ble.data.ScanConfiguration;
import com.mibedor.android.util.DateUtil;
import com.mibedor.android.util.LocationUtil;
import com.mibedor.android.util.TestUtil;
import com.mibedor.android.util.WakefulBroadcastAlarmManager;

import java.text.NumberFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class AdWalkManager {
	private static AdWalkManager instance;
	private Context context;
	private AppDataPrefStore appPrefStore;
	private NumberFormat numberFormat;
	private static final int MAX_NO_BEACONS_PER_SCAN = 4;
	private final EventStore eventStore;

	private AdWalkManager(Context context) {
		// Holding the application context keeps the singleton from retaining whatever activity or
		// service was passed in.
		this.context = context.getApplicationContext();
		this.appPrefStore = new AppDataPrefStore(this.context);
		this.eventStore = EventStoreFactory.createStore(context, EventStoreType.SQL_DB);
		// Formatted distances are parsed back with Float.valueOf, so use a '.' decimal separator
		numberFormat = NumberFormat.getInstance(Locale.US);
		numberFormat.setMaximumFractionDigits(2);
	}

	/**
	 * Does nothing on devices without BLE; otherwise sets the taken-off flag and stores the given
	 * configuration, which may also stop periodic scanning.
	 */
	public static void takeOff(Context context, Configuration defaultConfiguration) {
		if (doesDeviceHaveBle(context)) {
			AdWalkManager adWalkManager = instance(context);
			if (!hasTakenOff(context)) {
				adWalkManager.appPrefStore.setHasTakenOff(true);
			}		
			adWalkManager.updateConfiguration(defaultConfiguration);
		}
	}

	/**
	 * Replaces the UUID set inside the stored Configuration, not the separate UUID key in
	 * AppDataPrefStore; a null collection is ignored and duplicates collapse in the HashSet.
	 */
	public static void setUUIDs(Context context, Collection<String> uuids) {
		if (uuids != null) {
			Set<String> beaconRegionUuids = new HashSet<String>(uuids);
			Configuration configuration = instance(context).getConfiguration();
			configuration.setBeaconRegionUuids(beaconRegionUuids);
			instance(context).storeConfiguration(configuration);
		}
	}

	/**
	 * Region UUIDs and the five scan settings come from the stored Configuration, and defaults are
	 * created on first use.
	 */
	public static void startPeriodicScanning(Context context) 
			throws BleNotSupportedException {
		Configuration configuration = instance(context).appPrefStore.getOrCreateDefaultConfiguration();
		BeaconScanService.startPeriodicScan(context, 
				configuration.getBeaconRegionUuids(),
				AdWalkManager.getScanConfiguration(configuration) );
	}

	public static void stopPeriodicScanning(Context context) 
			throws BleNotSupportedException {
		BeaconScanService.stopPeriodicScanning(context);

	}	
	
	/**
	 * Both quick-scan overloads scan the Configuration's region UUIDs; this one also passes the
	 * wait time and duration through unchanged.
	 */
	public static void startQuickScanMode(Context context, 
			Long quickScanWaitTime, Long quickScanDuration) throws BleNotSupportedException {
		BeaconScanService.startQuickScan(context, 
				quickScanWaitTime,
				quickScanDuration,
				instance(context).appPrefStore.getOrCreateDefaultConfiguration().
					getBeaconRegionUuids());
	}	
	
	public static void startQuickScanMode(Context context) 
			throws BleNotSupportedException {
		BeaconScanService.startQuickScan(context, 
				instance(context).appPrefStore.getOrCreateDefaultConfiguration().
					getBeaconRegionUuids());
	}
	
	public static void stopQuickScanMode(Context context)
			throws BleNotSupportedException {
		BeaconScanService.stopQuickScan(context);
	}
	
	public static void changeBluetoothState(Context context, boolean onState) 
			throws BleNotSupportedException {
		BeaconScanner.forceChangeBluetoothState(context, onState);
	}	
	
	/**
	 * Starts periodic scanning only if it isn't already running, then in every case shortens the
	 * next wait cycle and forces Bluetooth on.
	 */
	public static void startPeriodicScanOnEnterRegion(Context context) 
			throws BleNotSupportedException {
		if(!BeaconScanService.isPeriodicScanInProgress(context)) {
			startPeriodicScanning(context);
		}
		BeaconScanService.forceShortScanWaitCycle(context);
		changeBluetoothState(context, true);
	}

	public static boolean doesDeviceHaveBle(Context context) {
		return BeaconScanner.doesDeviceHaveBle(context);
	}

	public static boolean isBleEnabled(Context context) 
			throws BleNotSupportedException {
		return BeaconScanner.isBleEnabled(context);
	}

	public static void setFeechaUuid(Context context, String uuid) {
		instance(context).appPrefStore.setFeechaUUid(uuid);
	}

	static String getFeechaUuid(Context context) {
		return instance(context).appPrefStore.getFeechaUUid();
	}

	/**
	 * Synchronized so concurrent first calls create one instance; only the first caller's context
	 * is used, and later contexts are ignored.
	 */
	public static synchronized AdWalkManager instance(Context context) {
		if (null == instance)
			instance = new AdWalkManager(context);

		return instance;
	}

	public synchronized void onAdvertEvent(String advertId, 
			String event, 
			long timestamp) {
		// Delegates with a null delivery value.
		onAdvertEvent(advertId, event, null, timestamp);
	}
	
	public synchronized void onAdvertEvent(String advertId, 
			String event,
			String delivery,
			long timestamp) {
		// Logs an ADVERT event with device details attached, then sets the advert sync alarm to
		// now plus the configured advert wait time.
		eventStore.logEvent(addDeviceDetails(Event.builder(event)
				.addAdvertParam(advertId)
				.addEventDataParam(EventDataParamKeys.AD_DELIVERY, delivery)
				.setTimestamp(timestamp)).build(), Event.Type.ADVERT);
		// Set Wake lock for dispatch of advert events
		setEventsDataSyncAlarm(this.getConfiguration().getSendAdvertEventsWaitTime(), false);
		// Any failure showing the debug toast is swallowed, so it can't interrupt the logging and
		// alarm above.
		try {
			// Testing Code
			TestUtil.showDebugToast(context, event + " :" + advertId);
		} catch (Exception e) {
		}
	}

	/**
	 * No event is logged for an empty scan. Only the first empty result after a sensed one arms
	 * the beacon sync alarm, and the flag then suppresses repeats until onBeaconsSensed clears it;
	 * for example sensed, empty, empty, empty arms it once.
	 */
	public synchronized void onNoBeaconsSensed() {
		// Check whether already logged --> if yes then ignore
		if (!appPrefStore.isLastBeaconEventNoBeaconsDetected()) {
			// Set Wake lock for dispatch of beacon events
			setEventsDataSyncAlarm(appPrefStore.getOrCreateDefaultConfiguration().getSendEventsWaitTimeAfterNoBeacons(), true);
			// Update the flag in prefs
			appPrefStore.setLastBeaconEventNoBeaconsDetected(true);
		}
	}

	public synchronized void onBeaconsSensed(List<BeaconView> beaconViews,
			long sensedTimeInMs,
			long previousScanCycleWaitTimeInMs) {
		// A null list logs nothing and sets no alarm but still clears the no-beacons flag below;
		// an empty list logs an event with an empty distance map.
		if (beaconViews != null) {
			// Set Wake lock for dispatch of beacon events
			setEventsDataSyncAlarm(this.getConfiguration().getMaxSendEventsWaitTime(), true);
			Map<String, Float> beaconDistances = new HashMap<String, Float>();
			for (BeaconView beaconView : beaconViews) {
				// Formatting then parsing rounds to at most two decimals, e.g. 1.23456 becomes
				// "1.23" and then 1.23f; a later view with the same full id overwrites an earlier
				// one.
				beaconDistances.put(beaconView.getFullId(), Float.valueOf(numberFormat.format(beaconView.getDistance())));
			}

			eventStore.logEvent(addDeviceDetails(Event.builder(EventNames.BEACON_SENSED)
					.setBeaconsDetected(beaconDistances)
					.setTimestamp(sensedTimeInMs)
					.addEventDataParam(EventDataParamKeys.PREVIOUS_SCAN_WAIT_TIME, Long.toString(previousScanCycleWaitTimeInMs)))
					.build(), Event.Type.BEACON);
		}
		// Update the flag in prefs
		appPrefStore.setLastBeaconEventNoBeaconsDetected(false);
	}

	List<Event> getBeaconEvents() {
		return eventStore.getEvents(Event.Type.BEACON);
	}

	List<Event> getAdvertEvents() {
		return eventStore.getEvents(Event.Type.ADVERT);
	}

	void clearEvents(long dataSyncTime, Event.Type type) {
		eventStore.removeEvents(dataSyncTime, type);
	}

	/**
	 * Returns the Configuration cached by AppDataPrefStore, creating and saving defaults if none
	 * is stored.
	 */
	Configuration getConfiguration() {
		return appPrefStore.getOrCreateDefaultConfiguration();
	}

	void storeConfiguration(Configuration configuration) {
		appPrefStore.setConfiguration(configuration);
	}

	/**
	 * Null is ignored. A configuration with stopBeaconScanning set also stops periodic scanning,
	 * and on devices without BLE the caught exception makes that step a no-op. A cleared flag
	 * doesn't restart scanning here.
	 */
	public void updateConfiguration(Configuration configuration) {
		if (configuration != null) {
			storeConfiguration(  configuration);
			try {
				// Handle the scan state
				if (configuration.isStopBeaconScanning()) {
					BeaconScanService.stopPeriodicScanning(context);
				}
			} catch (BleNotSupportedException e) {
			}	
		}

	}	

	/**
	 * Location is added as "lat,lon", e.g. {1.5, 103.8} gives "1.5,103.8", or null when unknown;
	 * Bluetooth is reported as false when the device lacks BLE.
	 */
	private Event.Builder addDeviceDetails(Event.Builder eventBuilder) {
		double[] locationCoords = LocationUtil.getLastKnownLocation(context);
		boolean isBleEnabled = false;
		try {
			isBleEnabled = BeaconScanner.isBleEnabled(context);
		} catch (BleNotSupportedException e) {}
		return eventBuilder
					.addUserLatLonParam(locationCoords == null ? null : (locationCoords[0] + "," + locationCoords[1]))
					.addEventDataParam(EventDataParamKeys.BLUETOOTH_ON, Boolean.toString(isBleEnabled));
	}

	static boolean hasTakenOff(Context context) {
		return instance(context).appPrefStore.hasTakenOff();
	}

	/**
	 * Arms a wakeful alarm at now plus the delay, routed through AdWalkAlarmReceiver to
	 * EventsSyncService; the intent key separates beacon sync requests from advert ones.
	 */
	void setEventsDataSyncAlarm(long triggerAfterInMillis, boolean isBeacon) {
		String intentKey = isBeacon ? "BEACON_EVENT_SYNC_KEY" : "ADVERT_EVENT_SYNC_KEY";
		WakefulBroadcastAlarmManager.resetAlarm(this.context, 
				DateUtil.getTimeInMs() + triggerAfterInMillis, 
				AdWalkAlarmReceiver.class, 
				EventsSyncService.class,
				intentKey);
	}

	/**
	 * Returns null for a null configuration; otherwise copies five scan fields into a new
	 * ScanConfiguration.
	 */
	static ScanConfiguration getScanConfiguration(Configuration configuration) {
		ScanConfiguration scanConfigurator = null;
		if (configuration != null) {
			scanConfigurator = ScanConfiguration.builder()
				      .setForceBluetoothOn(configuration.isForceBluetoothOn())
				      .setLongScanWaitThreshold(configuration.getLongScanWaitThreshold())
				      .setLongScanWaitTime(configuration.getLongScanWaitTime())
				      .setScanDuration(configuration.getScanDuration())
				      .setShortScanWaitTime(configuration.getShortScanWaitTime())
				      .build();
		}
		return scanConfigurator;
	}
	
	private boolean isEventsDataSyncAlarmSet(boolean isBeacon) {
		String intentKey = isBeacon ? "BEACON_EVENT_SYNC_KEY" : "ADVERT_EVENT_SYNC_KEY";
		return WakefulBroadcastAlarmManager.isAlarmSet(this.context, 
				AdWalkAlarmReceiver.class, 
				EventsSyncService.class,
				intentKey);
	}

	private void sendTestOnAdvertSeenEvents() {
		// Reaches the listeners only while BeaconScanService's testing flag is on and at least one
		// listener is registered.
		if (BeaconScanService.TESTING_STATE 
				&& BeaconScanService.getTestListeners() != null
				&& BeaconScanService.getTestListeners().size() > 0) {
			for (TestListener testListener : BeaconScanService.getTestListeners()) {
				testListener.onAdvertSeen();
			}
		}
	}

	private void sendTestOnAdvertNotifTappedEvents() {
		if (BeaconScanService.TESTING_STATE 
				&& BeaconScanService.getTestListeners() != null
				&& BeaconScanService.getTestListeners().size() > 0) {
			for (TestListener testListener : BeaconScanService.getTestListeners()) {
				testListener.onAdvertNotifTapped();
			}
		}
	}
	
	/**
	 * The Configuration cached in AppDataPrefStore stays in memory, so getConfiguration keeps
	 * returning it after this call.
	 */
	public void clearPersistentData() {
		eventStore.clearEvents();
		appPrefStore.clearPreferences();
	}

	public EventStore getEventStore() {
		return eventStore;
	}
}
