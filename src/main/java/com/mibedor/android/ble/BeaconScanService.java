/*
 * An IntentService that runs BLE beacon scans, started by wakeful alarm broadcasts, and reports
 * each result in a broadcast limited to this app's package. The static entry points save the
 * UUIDs, the periodic flag and the scan configuration to one shared BeaconPrefStore, then send the
 * service an intent with a start or stop extra. onHandleIntent starts a timed scan through
 * BeaconScanner. When the scan completes, the listener picks the next alarm delay in periodic
 * mode, broadcasts the beacons and completes the wakeful intent. A quick scan copies the current
 * configuration with shorter timings and arms an alarm to BeaconQuickScanStopperReceiver twenty
 * minutes later.
 */
package com.mibedor.android.ble;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;

import com.mibedor.android.ble.data.BeaconView;
import com.mibedor.android.ble.data.ScanConfiguration;
import com.mibedor.android.ble.receivers.BeaconQuickScanStopperReceiver;
import com.mibedor.android.util.DateUtil;
import com.mibedor.android.util.WakefulBroadcastAlarmManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BeaconScanService extends IntentService {
    /**
     * Used by startQuickScan when its scanDuration argument is null or not positive.
     */
    private static final Long DEFAULT_QUICK_SCAN_DURATION = 3000L;
    /**
     * Used by startQuickScan when its scanInterval argument is null or not positive.
     */
    private static final Long DEFAULT_QUICK_SCAN_INTERVAL = 2000L;
    // 20 minutes
    private static final Long QUICK_SCAN_MAX_DURATION = 1200000L;
    /**
     * Intent extra: true makes onHandleIntent start a scan, while false or absent stops scanning
     * and cancels the scan alarm.
     */
    private static final String IS_START_SCAN_KEY = "IS_START_SCAN_KEY";
    /**
     * Intent extra holding the scan length in ms. When present, onHandleIntent uses it instead of
     * the stored configuration's duration.
     */
    private static final String SCAN_DURATION_KEY = "SCAN_DURATION_KEY";
    /**
     * When true, registered test listeners may rewrite the beacon list in periodic mode and are
     * told of each completed scan.
     */
    public static boolean TESTING_STATE = false;
    private static List<TestListener> testListeners = new ArrayList<TestListener>();
    /**
     * Created by the first getStore call. sendOnScanCompleteBroadcast and
     * setScanAlarmForFutureScan read it directly, and both run after getStore has already been
     * called.
     */
    private static BeaconPrefStore beaconPrefStore;
    private Handler handler;
    /**
     * The intent handled most recently, kept so the asynchronous scan callback can complete it.
     */
    private Intent intent;

    public BeaconScanService() {
        super("BeaconSensingService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Bound to the thread running onCreate and passed to BeaconScanner.startScan.
        handler = new Handler();
    }

    public static void startPeriodicScan(Context context, Set<String> uuids, ScanConfiguration scanConfiguration) throws BleNotSupportedException {
        registerAndStartScanService(context, uuids, true, scanConfiguration);
    }

    public static void initiateSingleScan(Context context, Set<String> uuids, long scanTimePeriod) throws BleNotSupportedException {
        // Stores periodic mode as false and a configuration built with only the duration set, so
        // onScanComplete schedules no further alarm.
        registerAndStartScanService(context, uuids, false, ScanConfiguration.builder().setScanDuration(scanTimePeriod).build());
    }


    /**
     * Only sends the stop intent. Stored regions, configuration and flags remain, so restartScan
     * can resume from them.
     */
    public static void pausePeriodicScan(Context context) throws BleNotSupportedException {
        stopScanService(context);
    }

    public static void stopPeriodicScanning(Context context) throws BleNotSupportedException {
        getStore(context).clearPreferences();
        stopScanService(context);
    }

    public static void restartScan(Context context) throws BleNotSupportedException {
        // Restarts when periodic mode is stored and no scan alarm is set, or whenever the quick
        // scan flag is set. For example, periodic mode with an alarm already pending does nothing
        // unless a quick scan is flagged. It reuses the stored configuration, which is the quick
        // copy after startQuickScan.
        if ((getStore(context).isPeriodicScanMode() && !isPeriodicScanInProgress(context)) || getStore(context).isQuickScan()) {
            startPeriodicScan(context, getStore(context).getBeaconRegisteredRegions(), getStore(context).getOrCreateDefaultScanConfiguration());
        }
    }

    public static boolean isPeriodicScanInProgress(Context context) {
        return (getStore(context).isPeriodicScanMode() && WakefulBroadcastAlarmManager.isAlarmSet(context, BeaconServiceAlarmReceiver.class, BeaconScanService.class));
    }

    /**
     * Example: startQuickScan(ctx, null, 0L, uuids) uses interval 2000 and duration 3000. The copy
     * then gets a short wait of 2000, a scan duration of 3000 and a long wait of 3000, and becomes
     * the stored configuration through startPeriodicScan.
     */
    public static void startQuickScan(Context context, Long scanInterval, Long scanDuration, Set<String> uuids) throws BleNotSupportedException {
        if (scanInterval == null || scanInterval <= 0) {
            scanInterval = DEFAULT_QUICK_SCAN_INTERVAL;
        }

        if (scanDuration == null || scanDuration <= 0) {
            scanDuration = DEFAULT_QUICK_SCAN_DURATION;
        }

        ScanConfiguration currentConfig = getStore(context).getOrCreateDefaultScanConfiguration();
        ScanConfiguration quickScanConfig = new ScanConfiguration(currentConfig);
        quickScanConfig.setShortScanWaitTime(scanInterval);
        quickScanConfig.setScanDuration(scanDuration);
        quickScanConfig.setLongScanWaitTime(scanDuration);

        startPeriodicScan(context, uuids, quickScanConfig);

        Intent intent = new Intent(context, BeaconQuickScanStopperReceiver.class);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent quickScanStopIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        // Cancelling the matching PendingIntent before setting it means a repeated quick scan
        // moves the stop time later rather than adding a second stopper.
        alarmManager.cancel(quickScanStopIntent);

        // Uses elapsed realtime with wakeup, so the stop fires even if the device is asleep or the
        // wall clock changes.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + QUICK_SCAN_MAX_DURATION, quickScanStopIntent);

        // Drops any scan alarm set before this call. The service started above sets new ones when
        // it handles its intent and when the scan completes.
        cancelBeaconSensingAlarm(context);

        getStore(context).setQuickScan(true);
    }

    public static void startQuickScan(Context context, Set<String> uuids) throws BleNotSupportedException {
        startQuickScan(context, null, null, uuids);
    }

    /**
     * Clears the flag and the pending scan alarm but sends no stop intent. A scan still running in
     * periodic mode will set a new alarm when it completes.
     */
    public static void stopQuickScan(Context context) throws BleNotSupportedException {
        getStore(context).setQuickScan(false);
        cancelBeaconSensingAlarm(context);
    }

    public static void forceShortScanWaitCycle(Context context) {
        // Stamping now as the detection time keeps hasLongScanWaitThresholdExpired false until the
        // threshold passes, so the next waits use the short interval.
        getStore(context).setLastBeaconDetectedTimestamp(DateUtil.getTimeInMs());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        this.intent = intent;
        try {
            ScanConfiguration scanConfig = getStore().getOrCreateDefaultScanConfiguration();

            // Start scanning iff scanner is enabled.
            if (intent.getBooleanExtra(IS_START_SCAN_KEY, false)) {
                if (BeaconScanner.isBleEnabled(this)) {
                    // The scan length comes from the intent's extra when present, otherwise from
                    // the stored configuration.
                    BeaconScanner.instance(this).startScan(beaconSensingListener,
                            handler,
                            (intent != null && intent.getExtras() != null ?
                                    intent.getExtras().getLong(SCAN_DURATION_KEY, scanConfig.getScanDuration()) : scanConfig.getScanDuration()));

                    // The fallback uses the configured duration, not the extra. setScanAlarm from
                    // onScanComplete resets it to the real next scan time.
                    if (getStore().isPeriodicScanMode()) {
                        // Fallback alarm one minute after the scan should have finished
                        setScanAlarm(getApplicationContext(), scanConfig.getScanDuration() + 60000L);
                    }
                } else if (scanConfig.isForceBluetoothOn()) {
                    // Turns Bluetooth on and finishes this intent without scanning. No alarm is
                    // cancelled on this path.
                    BeaconScanner.forceChangeBluetoothState(this, true);
                    BeaconServiceAlarmReceiver.completeWakefulIntent(intent);
                } else {
                    // With Bluetooth off and not forced on, the periodic alarm is cancelled, so no
                    // further scans are attempted.
                    WakefulBroadcastAlarmManager.cancelAlarm(this, BeaconServiceAlarmReceiver.class, BeaconScanService.class);
                    BeaconServiceAlarmReceiver.completeWakefulIntent(intent);
                }
            } else {
                // The stop path stops the scanner, cancels the alarm and finishes the intent right
                // away, since no scan callback will follow.
                BeaconScanner.instance(this).stopScan(true);
                cancelBeaconSensingAlarm(this);
                BeaconServiceAlarmReceiver.completeWakefulIntent(intent);
            }
        } catch (BleNotSupportedException e) {
            //Do nothing if the device does not support BLE.
        }
    }

    /**
     * For example, one beacon seen in periodic mode chooses the short wait and stamps the
     * detection time, while an empty or null list defers to the threshold check.
     */
    private BeaconScanner.Listener beaconSensingListener = new BeaconScanner.Listener() {
        @Override
        public void onScanComplete(List<BeaconView> beacons) {
            if (getStore().isPeriodicScanMode()) {
                if (TESTING_STATE && testListeners != null && testListeners.size() != 0) {
                    for (TestListener listener : testListeners) {
                        beacons = listener.modifyData(beacons);
                    }
                }
                boolean useShortScanWaitTime = (beacons != null && beacons.size() > 0);
                setScanAlarmForFutureScan(getApplicationContext(), useShortScanWaitTime);

                if (useShortScanWaitTime)
                    getStore().setLastBeaconDetectedTimestamp(DateUtil.getTimeInMs());
            }

            sendOnScanCompleteBroadcast(beacons);

            // Completing here, not in onHandleIntent, holds the wakeful intent open until the
            // asynchronous scan reports.
            BeaconServiceAlarmReceiver.completeWakefulIntent(intent);

        }
    };

    /**
     * Always sends a list, empty when null, and includes the wait last stored by
     * setScanAlarmForFutureScan, which may come from an earlier cycle.
     */
    private void sendOnScanCompleteBroadcast(List<BeaconView> beacons) {
        if (beacons == null) {
            beacons = new ArrayList<BeaconView>();
        }
        Intent intent = new Intent("com.mibedor.android.ble.BEACON_SENSING_INTENT");
        intent.setPackage(getApplication().getPackageName());
        intent.putParcelableArrayListExtra(BeaconScanBrodcastKeys.BEACON_LIST_KEY, new ArrayList<BeaconView>(beacons));
        intent.putExtra(BeaconScanBrodcastKeys.PREVIOUS_SCAN_WAIT_KEY, beaconPrefStore.getLastScanWaitTime());
        sendBroadcast(intent);

        if (TESTING_STATE && testListeners != null && testListeners.size() != 0) {
            for (TestListener listener : testListeners) {
                listener.onScanComplete(beacons);
            }
        }
    }

    private static void setScanAlarmForFutureScan(Context context, boolean useShortScanWait) {
        ScanConfiguration scanConfig = getStore(context).getOrCreateDefaultScanConfiguration();
        long futureScanWait;
        // Example: short wait 10000, long wait 60000, threshold 300000. With no beacons and the
        // last detection 400000 ms ago the wait is 60000, while a detection 100000 ms ago gives
        // 10000.
        if (useShortScanWait || !hasLongScanWaitThresholdExpired(context)) {
            futureScanWait = scanConfig.getShortScanWaitTime();
        } else {
            futureScanWait = scanConfig.getLongScanWaitTime();
        }
        beaconPrefStore.setLastScanWaitTime(futureScanWait);
        setScanAlarm(context, futureScanWait);
    }

    private static void setScanAlarm(Context context, long offset) {
        // The alarm time is DateUtil.getTimeInMs() plus the offset. It is identified by the
        // receiver and service class pair shared with cancelBeaconSensingAlarm and
        // isBeaconSensingAlarmSet.
        WakefulBroadcastAlarmManager.resetAlarm(context, DateUtil.getTimeInMs() + offset, BeaconServiceAlarmReceiver.class, BeaconScanService.class);
    }

    private static boolean hasLongScanWaitThresholdExpired(Context context) {
        return DateUtil.getTimestampDiffFromCurrentTimeInMs(getStore(context).getLastBeaconDetectedTimestamp()) > getStore(context).getOrCreateDefaultScanConfiguration().getLongScanWaitThreshold();
    }

    private BeaconPrefStore getStore() {
        return getStore(this);
    }

    /**
     * A null or empty UUID set changes nothing and starts nothing. A null configuration falls back
     * to the stored one before it is saved as current.
     */
    static void registerAndStartScanService(Context context, Set<String> uuids, boolean isScanPeriodic, ScanConfiguration scanConfiguration) throws BleNotSupportedException {
        if (uuids != null && uuids.size() > 0) {
            if (scanConfiguration == null) {
                scanConfiguration = getStore(context).getOrCreateDefaultScanConfiguration();
            }
            BeaconScanner.instance(context).registerBeaconRegionUuids(uuids);
            getStore(context).setPeriodicScanMode(isScanPeriodic);
            getStore(context).setCurrentConfiguration(scanConfiguration);
            startScanService(context, scanConfiguration);
        }
    }

    static void startScanService(Context context) throws BleNotSupportedException {
        startScanService(context, getStore(context).getOrCreateDefaultScanConfiguration());
    }

    static void startScanService(Context context, ScanConfiguration scanConfiguration) throws BleNotSupportedException {
        // When Bluetooth is off but forceBluetoothOn is set, only Bluetooth is switched on and the
        // service is not started here.
        if (BeaconScanner.isBleEnabled(context)) {
            Intent intent = new Intent(context, BeaconScanService.class);
            if (scanConfiguration != null) {
                intent.putExtra(SCAN_DURATION_KEY, scanConfiguration.getScanDuration());
            }
            intent.putExtra(IS_START_SCAN_KEY, true);
            BeaconServiceAlarmReceiver.startWakefulService(context, intent);
        } else if (scanConfiguration != null && scanConfiguration.isForceBluetoothOn()) {
            BeaconScanner.forceChangeBluetoothState(context, true);
        }
    }

    static void stopScanService(Context context) throws BleNotSupportedException {
        // Checks for BLE hardware rather than whether Bluetooth is enabled, so the stop intent is
        // sent even when Bluetooth is off. Without BLE hardware it throws.
        if (BeaconScanner.doesDeviceHaveBle(context)) {
            Intent intent = new Intent(context, BeaconScanService.class);
            intent.putExtra(IS_START_SCAN_KEY, false);
            BeaconServiceAlarmReceiver.startWakefulService(context, intent);
        } else {
            throw new BleNotSupportedException();
        }
    }

    /**
     * Synchronized so concurrent first calls create a single shared store, built from the first
     * context passed.
     */
    private synchronized static BeaconPrefStore getStore(Context context) {
        if (beaconPrefStore == null) {
            beaconPrefStore = new BeaconPrefStore(context);
        }
        return beaconPrefStore;
    }

    public static void addTestListener(TestListener listener) {
        testListeners.add(listener);
    }

    /**
     * Returns the live list, not a copy.
     */
    public static List<TestListener> getTestListeners() {
        return testListeners;
    }

    public static boolean isBeaconSensingAlarmSet(Context context) {
        return WakefulBroadcastAlarmManager.isAlarmSet(context, BeaconServiceAlarmReceiver.class, BeaconScanService.class);
    }

    public static void cancelBeaconSensingAlarm(Context context) {
        WakefulBroadcastAlarmManager.cancelAlarm(context, BeaconServiceAlarmReceiver.class, BeaconScanService.class);
    }

    /**
     * Performs the same clearing as stopPeriodicScanning without stopping the service.
     */
    public static void clearPersistentData(Context context) {
        getStore(context).clearPreferences();
    }

}
