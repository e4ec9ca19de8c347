/*
 * Drives beacon scanning and turns each scan result into app data. Static methods start and stop
 * quick scans and periodic scans through AdWalkManager. These calls are gated by state kept in a
 * shared WanderStore and by the in-memory quick-scan flag. Each scan broadcast reaches onReceive,
 * which hands the beacon views to a background task that matches them against stored BeaconArea
 * rows. The result flows through handleBeaconsDataUpdate to the listener, the daily scan limit,
 * the region-exit check and finally ProcessBeaconDataService. The stored region-enter timestamp
 * acts as the inside-a-region marker: above zero means scanning should continue, zero means the
 * region was left or scanning was stopped.
 */
package com.mibedor.wander.beacon;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.mibedor.aeon.android.AeonApp;
import com.mibedor.aeon.android.admin.CheatCodeManager;
import com.mibedor.android.adwalk.AdWalkManager;
import com.mibedor.android.adwalk.data.Configuration;
import com.mibedor.android.ble.BeaconScanBrodcastKeys;
import com.mibedor.android.ble.BleNotSupportedException;
import com.mibedor.android.ble.data.BeaconView;
import com.mibedor.android.util.DateUtil;
import com.mibedor.android.util.LocationUtil;
import com.mibedor.android.util.StringUtil;
import com.mibedor.android.util.TestUtil;
import com.mibedor.wander.content.PushAdvertManager;
import com.mibedor.wander.content.PushAdvertManagerImpl;
import com.mibedor.wander.dao.BeaconArea;
import com.mibedor.wander.dao.BeaconAreaDao;
import com.mibedor.wander.dao.DaoManager;
import com.mibedor.wander.data.Beacon;
import com.mibedor.wander.store.WanderStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class BeaconManager extends WakefulBroadcastReceiver {
    /**
     * Static store shared by every static method and every receiver instance; it holds the
     * region-enter time, the daily success count and its reset time, the allowed start time and
     * the configuration that the scan rules read and write.
     */
    private static WanderStore wanderStore = new WanderStore(AeonApp.getAppContext());
    
    /**
     * Held in memory only, so it is false again after the process restarts. While true, periodic
     * scans are not started and region entry does nothing. The daily count and stop logic in
     * handleBeaconsDataUpdate are also skipped.
     */
    private static boolean isInQuickScan;
    
    /**
     * Hour passed to getNextDayTimestamp both for the daily count reset and for the resume time
     * after the daily limit is reached.
     */
    private static final int HOUR_OF_DAY_TO_RESET_SCAN = 7;
    /**
     * Used only when location is off: once no beacon has been seen for 30 minutes, the region
     * counts as left if it was entered more than this hour ago.
     */
    private static final long STOP_SCAN_ENTER_REGION_BUFFER = TimeUnit.HOURS.toMillis(1);
    /**
     * The region-exit check in hasExitedBeaconRegion only runs once the last detection is older
     * than this.
     */
    private static final long STOP_SCAN_LAST_BEACON_DETECTED_BUFFER = TimeUnit.MINUTES.toMillis(
            30);
    /**
     * Per-day cap on scans that found known beacons; reaching it pushes the allowed start time to
     * the next reset hour, and periodic scanning is stopped on a later callback.
     */
    private static final int MAX_BEACON_DETECTED_SUCCESS_COUNT = 180;
    
    private PushAdvertManager pushAdvertManager;
    /**
     * Static, so one listener serves all receiver instances; it is called on the main thread with
     * the known beacons, or with null when the scan returned no beacon views.
     */
    private static BeaconDetectionListener listener;

    /**
     * Starts the scanner with the stored configuration, or with the default one the store creates
     * if none is stored.
     */
    public static void takeOff(Context context) {
        AdWalkManager.takeOff(context, wanderStore.getOrCreateDefaultConfiguration());
    }
    
    public static void setBeaconListener(BeaconDetectionListener listener) {
        BeaconManager.listener = listener;
    }

    /**
     * Uses a 500 ms interval and the debug MAP_SCAN_TIME in seconds as the duration, falling back
     * to 4 s when it is zero or negative; for example, MAP_SCAN_TIME 0 gives 4000 ms.
     */
    public static void startQuickScanMode(final Context context) throws BleNotSupportedException {
        startQuickScanMode(context.getApplicationContext(), 500L, TimeUnit.SECONDS.toMillis(CheatCodeManager.instance.MAP_SCAN_TIME <= 0 ? 4 : CheatCodeManager.instance.MAP_SCAN_TIME));
    }

    public static void startQuickScanMode(final Context context, Long scanInterval, Long scanDuration)
            throws BleNotSupportedException {
        // Set before the scanner starts, so results that arrive during the quick scan already skip
        // the periodic-scan rules.
        isInQuickScan = true;
        AdWalkManager.startQuickScanMode(context, scanInterval, scanDuration);
    }

    public static void stopQuickScan(final Context context) throws BleNotSupportedException {
        AdWalkManager.stopQuickScanMode(context.getApplicationContext());

        // Cleared after the scanner stops so that startPeriodicScan below is not blocked; if a
        // region entry is still recorded, periodic scanning resumes in its plain mode, otherwise
        // it is stopped as well.
        isInQuickScan = false;
        if (wanderStore.getBeaconRegionEnterTimestamp() > 0) {
            startPeriodicScan(context, false);
        }
        else {
            stopPeriodicScan(context);
        }
    }

    public static void onBeaconRegionTransition(Context context, boolean entered)
            throws BleNotSupportedException {

        // Entry starts region-mode periodic scanning only after the allowed start time, which the
        // daily limit pushes forward, and never during a quick scan. An exit event does nothing
        // here; leaving is decided by hasExitedBeaconRegion.
        if (entered && DateUtil.getTimeInMs() > wanderStore.getAllowedStartScanTime() && !isInQuickScan) {
            if (!AdWalkManager.isBleEnabled(context)) {
                // Records that Bluetooth was off when the region was entered; the stop path in
                // handleBeaconsDataUpdate turns Bluetooth off only when this flag is set.
                wanderStore.setBleForcedByGeofence(true);
            }
            startPeriodicScan(context, true);
        }
        // Keeps the first entry time, since a repeated entry event does not move it, so the
        // one-hour buffer in hasExitedBeaconRegion counts from the first entry.
        if (entered && wanderStore.getBeaconRegionEnterTimestamp() <= 0) {
            wanderStore.setBeaconRegionEnterTimestamp(DateUtil.getTimeInMs());
        }
    }

    /**
     * Applies the configuration to the scanner and stores it.
     * @param context
     * @param configuration
     */
    public static void updateConfiguration(final Context context, Configuration configuration) {
        // A null configuration is ignored entirely, leaving the scanner, the store and the update
        // schedule unchanged.
        if (configuration != null) {
            TestUtil.showDebugToast(context, "Updating Configuration");
            AdWalkManager.instance(context).updateConfiguration(configuration);

            wanderStore.setConfiguration(configuration);
            // The next update is due one interval from now; an interval of 3600000 ms schedules it
            // one hour later.
            wanderStore.setNextConfigurationUpdateTime(DateUtil.getTimeInMs() +
                    configuration.getConfigurationUpdateInterval());

            try {
                // With always-scan on, periodic scanning starts in its plain, non-region mode
                // unless the daily limit has pushed the allowed start time into the future; a
                // missing BLE feature is swallowed.
                if (configuration.isAlwaysScan()) {
                    if (DateUtil.getTimeInMs() > wanderStore.getAllowedStartScanTime()) {
                        startPeriodicScan(context, false);
                    }
                }
            } catch (BleNotSupportedException e) {
            }
        }
    }

    /**
     * Returns midnight of today or tomorrow plus hourOfDay hours, using tomorrow from 02:00
     * onward. With hour 7, a call at 10:15 gives 07:00 tomorrow, while a call at 00:30 or 01:30
     * gives 07:00 today.
     */
    private static long getNextDayTimestamp(int hourOfDay) {
        Calendar date = Calendar.getInstance();
        int currentHourOfDay = date.get(Calendar.HOUR_OF_DAY);
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        date.add(Calendar.DATE, currentHourOfDay > 1 ? 1 : 0);
        date.add(Calendar.HOUR_OF_DAY, hourOfDay);

        return date.getTimeInMillis();
    }

    /**
     * Does nothing during a quick scan or when the stored configuration sets stopBeaconScanning;
     * the flag picks between the scanner's region-entry periodic mode and its plain periodic mode.
     */
    private static void startPeriodicScan(final Context context, boolean onEnterBeaconBeacon)
            throws BleNotSupportedException {
        if (!isInQuickScan && !wanderStore.getOrCreateDefaultConfiguration().isStopBeaconScanning()) {
            if (!onEnterBeaconBeacon) {
                AdWalkManager.startPeriodicScanning(context);
            }
            else {
                AdWalkManager.startPeriodicScanOnEnterRegion(context);
            }
        }
    }

    private static void stopPeriodicScan(final Context context) throws BleNotSupportedException {
        AdWalkManager.stopPeriodicScanning(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (pushAdvertManager == null) {
            pushAdvertManager = new PushAdvertManagerImpl(context);
        }

        ArrayList<BeaconView> beaconList = intent.getParcelableArrayListExtra(BeaconScanBrodcastKeys.BEACON_LIST_KEY);
        if (beaconList != null && beaconList.size() > 0) {
            new GenerateBeaconObjectsTask(beaconList, context, intent).execute();
        }
        else {
            handleBeaconsDataUpdate(null, null, context, intent);
        }
    }

    /**
     * Matches scanned beacon views against stored BeaconArea rows off the main thread and hands
     * the result back to handleBeaconsDataUpdate on the main thread.
     */
    private static class GenerateBeaconObjectsTask
            extends AsyncTask<Void, Void, List<Beacon>> {
        private ArrayList<BeaconView> mBeaconViews;
        private Context mContext;
        private Intent mIntent;

        private GenerateBeaconObjectsTask(
                ArrayList<BeaconView> beaconViews,
                Context context,
                Intent intent
        ) {
            this.mBeaconViews = beaconViews;
            this.mContext = context;
            this.mIntent = intent;
        }

        @Override
        protected List<Beacon> doInBackground(Void... voids) {
            // Stays null when there are no views, which handleBeaconsDataUpdate reads as no
            // beacons detected.
            List<Beacon> beaconsOrderedByDistanceAsc = null;
            if (mBeaconViews != null && mBeaconViews.size() > 0) {
                try {
                    // Created before the database query, so if the caught exception is thrown the
                    // task returns this list as filled so far, possibly empty, rather than null.
                    beaconsOrderedByDistanceAsc = new LinkedList<>();

                    List<String> beaconFullIds = new LinkedList<>();
                    for (BeaconView beaconView : mBeaconViews) {
                        // Ids are lower-cased with a fixed locale so the lookup below matches
                        // whatever case the scan reports; views without an id are left out of the
                        // query.
                        if (StringUtil.notNullorEmpty(beaconView.getFullId())) {
                            beaconFullIds.add(beaconView.getFullId()
                                    .toLowerCase(Locale.US));
                        }
                    }

                    // One query fetches the rows for all ids at once, and a single beacon may map
                    // to several BeaconArea rows.
                    List<BeaconArea> knownBeaconAreas = DaoManager.session(mContext)
                            .getBeaconAreaDao().queryBuilder()
                            .where(BeaconAreaDao.Properties.BeaconFullId.in(beaconFullIds))
                            .list();

                    Map<String, List<BeaconArea>>
                            knownBeaconIdsToBecaonAreasMap =
                            new HashMap<>();
                    if (knownBeaconAreas != null && knownBeaconAreas.size() > 0) {
                        // Groups the rows by lower-cased beacon id, dropping rows whose id is
                        // null.
                        for (BeaconArea beaconArea : knownBeaconAreas) {
                            if (beaconArea.getBeaconFullId() != null) {
                                List<BeaconArea> beaconAreas =
                                        knownBeaconIdsToBecaonAreasMap.get(beaconArea
                                                .getBeaconFullId()
                                                .toLowerCase(Locale.US));
                                if (beaconAreas == null) {
                                    beaconAreas = new LinkedList<>();
                                    knownBeaconIdsToBecaonAreasMap.put(beaconArea
                                            .getBeaconFullId()
                                            .toLowerCase(Locale.US), beaconAreas);
                                }
                                beaconAreas.add(beaconArea);
                            }
                        }

                    }

                    for (BeaconView beaconView : mBeaconViews) {
                        // A view without an id, left out of the query above, is an unknown beacon.
                        List<BeaconArea>
                                beaconAreas = beaconView.getFullId() == null ? null :
                                knownBeaconIdsToBecaonAreasMap.get(beaconView.getFullId()
                                        .toLowerCase(Locale.US));
                        if (beaconAreas != null && beaconAreas.size() != 0) {
                            // Distances above 999 are clamped, so known and unknown beacons share
                            // the same upper bound.
                            if (beaconView.getDistance() > 999.0F) {
                                beaconView.setDistance(999.0F);
                            }

                            boolean
                                    stat = false,
                                    path = false;
                            Map<String, Long> areaIdMap = new HashMap<>();
                            Point floorMapXY = null;
                            // When a beacon has several areas, each area type maps to its area id,
                            // with a later row replacing an earlier one of the same type. Stat,
                            // path and floor position come from the last row only.
                            for (BeaconArea beaconArea : beaconAreas) {
                                if (StringUtil.notNullorEmpty(beaconArea.getAreaType())) {
                                    areaIdMap.put(beaconArea.getAreaType(), beaconArea
                                            .getAreaId());
                                }
                                stat = beaconArea.getStat();
                                path = beaconArea.getPath();
                                floorMapXY = beaconArea.getFloorMapXY();
                            }

                            beaconsOrderedByDistanceAsc.add(Beacon
                                    .toBeacon(beaconView, stat, path, floorMapXY, areaIdMap));
                        }
                        else {
                            // unknown beacon: mark as unknown proximity and farthest distance
                            beaconView.setProximity(0);
                            beaconView.setDistance(999.0F);
                        }
                    }
                    // The views are sorted in place, so the list that reaches
                    // ProcessBeaconDataService carries the clamped distances, the unknown markings
                    // and this closest-first order, with unknown beacons at 999 toward the end.
                    Collections.sort(mBeaconViews, new BeaconView.BeaconViewClosestFirstComparator());
                    Collections.sort(beaconsOrderedByDistanceAsc, new Beacon.BeaconClosestFirstComparator());
                } catch (DaoManager.DbMainThreadInitException e) {
                    e.printStackTrace();
                }
            }
            return beaconsOrderedByDistanceAsc;
        }

        @Override
        protected void onPostExecute(List<Beacon> beaconsOrderedByDistanceAsc) {
            // Runs on the main thread, which is why the listener is always called there.
            handleBeaconsDataUpdate(mBeaconViews, beaconsOrderedByDistanceAsc, mContext, mIntent);
        }
    }

    private static void handleBeaconsDataUpdate(ArrayList<BeaconView> beaconViewsOrderedByDistanceAsc,
                                                List<Beacon> beaconsOrderedByDistanceAsc, Context context, Intent intent) {
        // Detection counts only beacons matched to stored areas: a scan of unknown beacons gives
        // an empty list here, so it neither raises the daily count nor refreshes the last-detected
        // time.
        boolean beaconsDetected = !(beaconsOrderedByDistanceAsc == null || beaconsOrderedByDistanceAsc.size() <= 0);

        if (listener != null) {
            // The branch follows the views, not the matches, so a scan of only unknown beacons
            // reports an empty list rather than null.
            if (beaconViewsOrderedByDistanceAsc != null && beaconViewsOrderedByDistanceAsc.size() > 0) {
                listener.onBeaconsDetect(beaconsOrderedByDistanceAsc);
            }
            else {
                listener.onBeaconsDetect(null);
            }
        }

        try {
            // The daily count restarts once the reset time passes, and the next reset is set to
            // the coming 07:00.
            if (DateUtil.getTimeInMs() >= wanderStore.getResetBeaconScanCountTimestamp()) {
                wanderStore.setBeaconDetectedSuccessCount(0);
                wanderStore.setResetBeaconScanCountTimestamp(getNextDayTimestamp(HOUR_OF_DAY_TO_RESET_SCAN));
            }

            if (!isInQuickScan) {
                // At most 180 successful scans are counted per day. The scan that reaches 180 only
                // blocks new starts until the reset hour. The stop itself comes on a later
                // callback while a region entry is recorded, because the count is then no longer
                // below the cap.
                if (beaconsDetected && wanderStore.getBeaconDetectedSuccessCount() < MAX_BEACON_DETECTED_SUCCESS_COUNT) {
                    wanderStore.incrementBeaconDetectedScanCount();

                    if (wanderStore.getBeaconDetectedSuccessCount() >= MAX_BEACON_DETECTED_SUCCESS_COUNT) {
                        wanderStore.setAllowedStartScanTime(getNextDayTimestamp(HOUR_OF_DAY_TO_RESET_SCAN));
                    }
                }
                else if (wanderStore.getBeaconRegionEnterTimestamp() > 0) {
                    // Reached when no known beacons were seen, or the cap is already reached,
                    // while a region entry is still recorded.
                    boolean shouldStopPeriodicScan = false;

                    // At the cap, scanning stops whatever the mode, and with always-scan an alarm
                    // restarts it at the allowed start time through RestartScanReceiver. Without
                    // always-scan, scanning also stops once hasExitedBeaconRegion reports the
                    // region was left.
                    if (wanderStore.getBeaconDetectedSuccessCount() >= MAX_BEACON_DETECTED_SUCCESS_COUNT) {
                        shouldStopPeriodicScan = true;

                        if (wanderStore.getOrCreateDefaultConfiguration().isAlwaysScan()) {
                            RestartScanReceiver.setAlarm(context, wanderStore.getAllowedStartScanTime());
                        }
                    } else if (!wanderStore.getOrCreateDefaultConfiguration().isAlwaysScan() &&
                            hasExitedBeaconRegion(context)) {
                        shouldStopPeriodicScan = true;
                    }

                    if (shouldStopPeriodicScan) {
                        // Clearing the entry time marks the region as left, so stopQuickScan stops
                        // rather than resumes scanning and the next entry event records a new
                        // time.
                        wanderStore.setBeaconRegionEnterTimestamp(0);
                        // Bluetooth is turned off only when it is on and the geofence flag shows
                        // it was off at region entry.
                        if (AdWalkManager.isBleEnabled(context) && wanderStore.isBleForcedByGeofence()) {
                            AdWalkManager.changeBluetoothState(context, false);
                        }

                        stopPeriodicScan(context);
                    }
                }
            }
        }
        catch (BleNotSupportedException e) {
        }

        if (beaconsDetected) {
            TestUtil.showDebugToast(context,
                    (isInQuickScan ? "Quick Scan: " : "") +
                    "Num of beacons:" + beaconViewsOrderedByDistanceAsc.size() +
                            (isInQuickScan ? "" : "\nSuccessful Scan Count:" + wanderStore.getBeaconDetectedSuccessCount()));
            wanderStore.setLastBeaconDetectedTimestamp(DateUtil.getTimeInMs());
            // Runs after any stop above, so a call that stops scanning while known beacons were
            // seen still records a new entry time.
            if (wanderStore.getBeaconRegionEnterTimestamp() <= 0) {
                wanderStore.setBeaconRegionEnterTimestamp(DateUtil.getTimeInMs());
            }
        } else {
            TestUtil.showDebugToast(context,
                    (isInQuickScan ? "Quick Scan: " : "") + "No beaconsOrderedByDistanceAsc" +
                            (isInQuickScan ? "" : "\nSuccessful Scan Count:" + wanderStore.getBeaconDetectedSuccessCount()));
        }

        // Always forwarded, even with no views; the previous-scan wait comes from the broadcast
        // and defaults to 0.
        ProcessBeaconDataService.process(context, beaconViewsOrderedByDistanceAsc, intent.getLongExtra(
                BeaconScanBrodcastKeys.PREVIOUS_SCAN_WAIT_KEY, 0L));
    }

    /**
     * Only tested after 30 minutes without a detection. With location off, the region counts as
     * left once entry is more than an hour old. With location on, it counts as left when the last
     * known position is over 700 m from the stored property location: 900 m gives true, while 500
     * m or no known position gives false.
     */
    private static boolean hasExitedBeaconRegion(Context context) {
        if (DateUtil.getTimestampDiffFromCurrentTimeInMs(wanderStore.getLastBeaconDetectedTimestamp()) >
                STOP_SCAN_LAST_BEACON_DETECTED_BUFFER) {
            if (!LocationUtil.isLocationEnabled(context)) {
                return DateUtil.getTimestampDiffFromCurrentTimeInMs(wanderStore.getBeaconRegionEnterTimestamp())
                       > STOP_SCAN_ENTER_REGION_BUFFER;
            }

            double[] currentLocation = LocationUtil.getLastKnownLocation(context);
            if (currentLocation != null &&
                    LocationUtil.getDistanceBetweenPointsMeters(currentLocation, wanderStore.getPropertyLocation()) >
                            700.0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Receives scan results on the main thread; see the listener field for when the list is null
     * or empty.
     */
    public interface BeaconDetectionListener {
        void onBeaconsDetect(List<Beacon> beaconsOrderedByDistanceAsc);
    }
}
