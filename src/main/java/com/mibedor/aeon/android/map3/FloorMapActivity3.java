/*
 * Shows a floor map that guides the user to a target product area, placing the user from Bluetooth
 * LE beacon detections and turning the map with a compass. onCreate resolves the target zone from
 * intent extras and, in test mode, builds a queue of mocked beacon ids; the first onResume starts
 * scanning or asks about Bluetooth. Each beacon callback resolves the nearest usable beacon to a
 * zone on a background task, and handleMapUpdate then draws or advances the path. A second
 * target-zone hit, from either handleMapUpdate or the map view's end-point callback, runs
 * onTargetReached once, which stops scanning. Popup messages slide in and out through shared
 * helpers, and filtered accelerometer and magnetic readings rotate the map.
 */
package com.mibedor.aeon.android.map3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.base.Stopwatch;
import com.nineoldandroids.animation.Animator;
import com.mibedor.aeon.android.BaseChangePropertyActivity;
import com.mibedor.aeon.android.Font;
import com.mibedor.aeon.android.R;
import com.mibedor.aeon.android.ToolbarHelper;
import com.mibedor.android.adwalk.AdWalkManager;
import com.mibedor.android.ble.BleNotSupportedException;
import com.mibedor.android.ui.CustomTypefaceSpan;
import com.mibedor.android.ui.OnSingleClickListener;
import com.mibedor.android.util.AnimationUtil;
import com.mibedor.android.util.DateUtil;
import com.mibedor.android.util.DimensionUtil;
import com.mibedor.android.util.FontUtil;
import com.mibedor.android.util.LocationUtil;
import com.mibedor.android.util.StringUtil;
import com.mibedor.android.util.UIUtil;
import com.mibedor.wander.beacon.BeaconManager;
import com.mibedor.wander.dao.Area;
import com.mibedor.wander.dao.AreaDao;
import com.mibedor.wander.dao.BeaconArea;
import com.mibedor.wander.dao.BeaconAreaDao;
import com.mibedor.wander.dao.DaoManager;
import com.mibedor.wander.dao.PathPoint;
import com.mibedor.wander.dao.ProductArea;
import com.mibedor.wander.data.Beacon;
import com.mibedor.wander.store.WanderStore;
import com.mibedor.wander.tracking.TrackerEvent;
import com.mibedor.wander.tracking.TrackerEventParam;
import com.mibedor.wander.tracking.TrackingManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class FloorMapActivity3 extends BaseChangePropertyActivity implements BeaconManager.BeaconDetectionListener, FloorMapView3.MapViewEventListener, SensorEventListener {
    /**
     * Request code for startActivityForResult; when the target can't be loaded, the caller gets
     * RESULT_CANCELED with a message under INVALID_DATA_KEY.
     */
    public static final int ACTIVITY_REQUEST_CODE = 456;

    /**
     * Intent extra keys read in onCreate; INVALID_DATA_KEY is used only in the result intent built
     * by onResume.
     */
    public static final String TARGET_PRODUCT_AREA_ID = "targetSection";
    public static final String TEST_START_PRODUCT_AREA_ID = "testStartSectionId";
    public static final String TARGET_PRODUCT_STRING = "targetProductString";
    public static final String INVALID_DATA_KEY = "invalidData";

    public static void showCustomerServices(Context context) {
        // Opens the map with a fixed product area id as the target and a label used in the popup
        // messages.
        showMap(context, 5028615049707520l , "Customer Services");
    }

    public static void showMap(Context context, Long targetProductAreaId, String productString) {
        showMap(context, null, targetProductAreaId, productString);
    }

    /**
     * The context is cast to Activity, so callers must pass an Activity. Pass null as the start id
     * for normal use, because onCreate enters test mode only when it reads a start id above zero.
     */
    public static void showMap(Context context, Long testStartProductAreaId, Long testTargetProductAreaId, String productString) {
        Intent intent = new Intent(context, FloorMapActivity3.class);

        intent.putExtra(TARGET_PRODUCT_AREA_ID, testTargetProductAreaId);
        intent.putExtra(TEST_START_PRODUCT_AREA_ID, testStartProductAreaId);
        intent.putExtra(TARGET_PRODUCT_STRING, productString);
        ((Activity) context).startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
    }

    private FloorMapView3 mapView;
    private TextView popUpMsgView;
    private TextView popUpErrorMsgView;
    private ImageView mRefreshButton;
    /**
     * Zone id of the target product area, compared with beacon zone ids and resolved zones.
     */
    private long targetZoneId;
    private String targetProductName;
    private String targetAreaName;
    private Area targetZone;
    /**
     * True while the user's location is unknown. It is cleared when a zone is found or after four
     * empty beacon rounds, and set again by the refresh button.
     */
    private boolean findingUserZone;
    /**
     * Set when loading the target hits a null; onResume then finishes the screen with a cancelled
     * result.
     */
    private boolean invalidData;
    /**
     * Consecutive beacon rounds that resolved no zone. It is reset on success or refresh, and it
     * drives the no-beacon message at four.
     */
    private int noBeaconsFoundCounter;
    /**
     * Target-zone hits from handleMapUpdate and onReachedEndPathPoint together; two are needed,
     * and onTargetReached sets it to 100.
     */
    private int zoneReachCount;
    /**
     * The first onResume runs tryBeaconScanning, which may show the Bluetooth dialog; later
     * resumes only restart scanning.
     */
    private boolean initialised;
    /**
     * Beacon callbacks arriving before this time, two seconds after onCreate, are ignored.
     */
    private long mapReadyTimestamp;
    /**
     * First zone resolved from beacons. While it is null, any beacon is accepted and the next zone
     * starts a new path.
     */
    private Area startZone;
    /**
     * Once true, onTargetReached does nothing more and onResume no longer restarts scanning.
     */
    private boolean targetReached;
    /**
     * Built once by showBluetoothRequestPopup and reused; it is dismissed in onPause.
     */
    private AlertDialog bleDialog;


    // Mocked beacon ids used for testing
    private Queue<String> hackyBeaconFullIds = null;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_floor_map;
    }

    @Override
    protected void setupToolbar(Toolbar toolbar) {
        // The back logo logs a tracking event before acting as the back key.
        ToolbarHelper.addLogoWithBack(this,
                new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        TrackingManager.logEvent(TrackerEvent.MAP_LOGO_BACK_TAPPED);
                        onBackPressed();
                    }
                },
                toolbar);
        // create another button
        mRefreshButton = new ImageView(this);
        // Stays hidden until handleMapUpdate draws a first path, and is faded out again by
        // onTargetReached.
        mRefreshButton.setVisibility(View.GONE);
        mRefreshButton.setImageResource(R.drawable.map_btn_refresh);

        mRefreshButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                TrackingManager.logEvent(TrackerEvent.MAP_REFRESH_BTN_TAPPED);
                // Clearing startZone makes the next resolved zone count as a new start, so
                // handleMapUpdate redraws the path from there. Resetting the counter gives four
                // more rounds before the no-beacon message.
                noBeaconsFoundCounter = 0;
                findingUserZone = true;
                startZone = null;
                // The old path is faded while the new search runs; the message is not auto-hidden
                // and stays until a found or no-beacon message hides it.
                mapView.fadePath(true);
                showPopupMsg(makeWordBold("Finding a path to " + targetProductName + "...", targetProductName), false, 5000l);
            }
        });
        UIUtil.setBackground(mRefreshButton, Color.parseColor("#33000000"), 0);
        Toolbar.LayoutParams layoutParams = new
                Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        mRefreshButton.setPadding(
                (int)DimensionUtil.convertDpToPixel(4, this), 0, (int)DimensionUtil.convertDpToPixel(10, this), 0);
        toolbar.addView(mRefreshButton, layoutParams);

        super.setupToolbar(toolbar);
    }

    @Override
    protected void showOnlyMidValleyDialog() {
        // Keeps the base class behaviour and adds a tracking event.
        super.showOnlyMidValleyDialog();
        TrackingManager.logEvent(TrackerEvent.MAP_OTHER_LOCATIONS_TAPPED);
    }

    @Override
    public void onStoreLocationSpinnerOpened() {
        TrackingManager.logEvent(TrackerEvent.MAP_STORE_LOCATION_DROP_DOWN_TAPPED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Timed event started here and ended in onStop, so it measures the time the map is on
        // screen.
        TrackingManager.logEvent(TrackerEvent.MAP_TIME_SPENT, true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        TrackingManager.endTimedEvent(TrackerEvent.MAP_TIME_SPENT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mapView = (FloorMapView3)findViewById(R.id.floor_map_main_view);
        mapView.setMapEventListener(this);
        popUpMsgView = (TextView)findViewById(R.id.floor_map_pop_up_msg);
        popUpMsgView.setTypeface(FontUtil.getFont(this, Font.LIGHT.fileName));
        popUpMsgView.setVisibility(View.INVISIBLE);
        popUpErrorMsgView = (TextView)findViewById(R.id.floor_map_error_pop_up_msg);
        popUpErrorMsgView.setTypeface(FontUtil.getFont(this, Font.LIGHT.fileName));
        popUpErrorMsgView.setVisibility(View.INVISIBLE);

        Intent intent = getIntent();

        try {
            try {
                // A missing extra reads as 0.
                Long targetProductAreaId = intent.getLongExtra(TARGET_PRODUCT_AREA_ID, 0);

                // If any lookup in this chain yields null, the next call on it throws
                // NullPointerException, which the outer catch turns into invalidData.
                ProductArea targetProductArea = DaoManager.session(getApplicationContext(), false).getProductAreaDao().load(targetProductAreaId);
                targetProductName = intent.getStringExtra(TARGET_PRODUCT_STRING);
                // A null or blank label falls back to a generic phrase so that every message still
                // reads as a sentence.
                if (!StringUtil.notNullorEmpty(targetProductName)) {
                    targetProductName = "the product";
                }
                targetZoneId = targetProductArea.getZoneId();
                targetZone = DaoManager.session(getApplicationContext(), false).getAreaDao().load(targetZoneId);
                targetAreaName = targetZone.getDisplayName();

                // The map view receives both the zone and the product area of the target to
                // highlight.
                mapView.setTargetArea(targetZone, targetProductArea);

                Long testStartSectionId = intent.getLongExtra(TEST_START_PRODUCT_AREA_ID, 0);

                // Test mode: the path from the start area to the target is turned into a queue of
                // beacon ids that stands in for real detections.
                if (testStartSectionId > 0) {
                    // Test mode: build a queue of mocked beacon ids along the path from the start area
                    final ProductArea startProductArea = DaoManager.session(getApplicationContext(), false).getProductAreaDao().load(testStartSectionId);
                    final Stopwatch stopwatch = Stopwatch.createStarted();
                    new AsyncTask<Void, Void, Queue<String>>() {
                        @Override
                        protected Queue<String> doInBackground(Void... params) {
                            SystemClock.sleep(2000);
                            // The path runs from the start area's zone to the target zone; a null
                            // path leaves the queue null, so no mocking happens.
                            ArrayList<PathPoint> testPath = mapView.getTestPath(startProductArea.getZoneId(), targetZoneId, null, null);
                            Queue<String> fullIds = null;
                            if (testPath != null) {
                                fullIds = new LinkedList<String>();

                                // Every beacon id named on the path is gathered into one set, so a
                                // single IN query can check all of them.
                                Set<String> fullPathIds = new HashSet<String>();

                                for (PathPoint pathPoint : testPath) {
                                    if (pathPoint.getFullBeaconIds() != null) {
                                        fullPathIds.addAll(pathPoint.getFullBeaconIds());
                                    }
                                }
                                Set<String> realBeaconIds = new HashSet<String>();
                                try {
                                    List<BeaconArea> bAreas = DaoManager.session(FloorMapActivity3.this).getBeaconAreaDao().queryBuilder().where(BeaconAreaDao.Properties.BeaconFullId.in(fullPathIds)).list();
                                    for (BeaconArea ba : bAreas) {
                                        if (ba.getBeaconFullId() != null) {
                                            // Known ids are lower-cased with Locale.US so matching
                                            // ignores case without locale-specific case rules.
                                            realBeaconIds.add(ba.getBeaconFullId().toLowerCase(Locale.US));
                                        }
                                    }
                                    String lastBeaconId = null;
                                    // For each path point, only the first id known in the
                                    // BeaconArea table is queued, and it is queued in its original
                                    // case. For example, points [A, b] and [c] with only b and c
                                    // known give the queue [b, c].
                                    for (PathPoint pathPoint : testPath) {
                                        if (pathPoint.getFullBeaconIds() != null) {
                                            for (String beaconId : pathPoint.getFullBeaconIds()) {
                                                if (realBeaconIds.contains(beaconId.toLowerCase(Locale.US))) {
                                                    fullIds.add(beaconId);
                                                    lastBeaconId = beaconId;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    // The last queued id is added ten more times, so after walking
                                    // the path the simulated user keeps reporting the final point.
                                    if (lastBeaconId != null) {
                                        for (int i = 0; i < 10; i++) {
                                            fullIds.add(lastBeaconId);
                                        }
                                    }

                                } catch (DaoManager.DbMainThreadInitException ex) {
                                }
                            }
                            return fullIds;
                        }

                        @Override
                        protected void onPostExecute(Queue<String> fullIds) {
                            // Assigned on the main thread. Until this runs, onBeaconsDetect sees
                            // null and uses the real detections.
                            hackyBeaconFullIds = fullIds;
                        }
                    }.execute();
                }
            } catch (DaoManager.DbMainThreadInitException ex) {
                System.out.println("FloorMapActivity: onCreate() - couldn't read from the DB - Exception thrown! >>>> "+ex.getMessage());
            }
            // Reached after success and after the database exception, but not after
            // NullPointerException. It marks the location as unknown, so empty rounds count toward
            // the no-beacon message.
            findingUserZone = true;
        }
        catch (NullPointerException nullpointerE) {
            // onResume checks this flag and finishes with a cancelled result carrying a message.
            invalidData = true;
            nullpointerE.printStackTrace();
        }
        // A two-second grace period; onBeaconsDetect ignores detections until then.
        mapReadyTimestamp = DateUtil.getTimeInMs() + TimeUnit.SECONDS.toMillis(2);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Invalid data ends the screen before any scanning or sensor registration.
        if (invalidData) {
            Intent i = new Intent();
            i.putExtra(INVALID_DATA_KEY, getString(R.string.map_invalid_area));
            setResult(RESULT_CANCELED, i);
            finish();
        }
        else {
            // Later resumes re-register the listener and restart scanning only while the target is
            // unreached and Bluetooth is on; no dialog is shown.
            if (initialised) {
                if (!targetReached) {
                    try {
                        BeaconManager.setBeaconListener(this);
                        // start ranging
                        if (AdWalkManager.isBleEnabled(getApplicationContext())) {
                            BeaconManager.startQuickScanMode(getApplicationContext());
                        }
                    } catch (BleNotSupportedException e) {
                        // ignore, we don't support BLE.
                    }
                }
            } else {
                // Set before tryBeaconScanning so the Bluetooth question is asked only on the
                // first resume.
                initialised = true;
                tryBeaconScanning();
            }
            if (mapView != null) {
                mapView.onResumeActivity();
            }
            // The compass turns the map while it is shown.
            SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            // Both sensors are needed, because onSensorChanged computes a rotation only after it
            // holds a reading from each; onPause unregisters both.
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // A dialog left showing is dismissed; the instance stays in bleDialog.
            if (bleDialog != null && bleDialog.isShowing()) {
                bleDialog.dismiss();
            }
            // The listener is always removed (onResume sets it again); scanning stops only when
            // BLE exists and is on, which mirrors the cases where scanning could have started.
            BeaconManager.setBeaconListener(null);
            if (AdWalkManager.doesDeviceHaveBle(getApplicationContext()) && AdWalkManager.isBleEnabled(getApplicationContext())) {
                BeaconManager.stopQuickScan(this);
            }
        } catch (BleNotSupportedException e) {
            // ignore, we don't support BLE.
        }
        if (mapView != null) {
            mapView.onPauseActivity();
        }
        ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts as back; any other item goes to the base class, whose result is returned.
        boolean toReturn = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                break;
            default:
                toReturn = super.onOptionsItemSelected(item);
        }
        return toReturn;
    }

    @Override
    public void onBeaconsDetect(List<Beacon> beaconsOrdredAsc) {
        if (DateUtil.getTimeInMs() > mapReadyTimestamp) {
            // In test mode one queued id is used per callback, polled on the calling thread before
            // the task starts; an empty queue gives null.
            final String hackyBeaconId = hackyBeaconFullIds!=null?hackyBeaconFullIds.poll():null;

            new AsyncTask<Void, Void, List<Area>>() {
                // Written in doInBackground and read in onPostExecute, after the task has
                // finished.
                private Point mBeaconMapXY;
                private String mBeaconIdToUse;
                @Override
                protected List<Area> doInBackground(Void... params) {
                    try {
                        Beacon closestBeacon = null;
                        if (hackyBeaconId != null) {
                            // A mocked id becomes a synthetic beacon at 0.1 distance with no area
                            // map, so its areas come from the BeaconArea table below.
                            closestBeacon = new Beacon();
                            closestBeacon.setStat(true);
                            closestBeacon.setDistance(0.1f);
                            closestBeacon.setBeaconFullId(hackyBeaconId);
                        } else if (beaconsOrdredAsc != null && beaconsOrdredAsc.size() > 0) {
                            // Takes the first beacon in the given order that passes. Any beacon
                            // passes while startZone is null; after that, only a path beacon or
                            // one whose "zone" area id equals the target zone. Example with target
                            // zone 9: [non-path beacon in zone 7, path beacon] picks the path
                            // beacon.
                            for (Beacon b : beaconsOrdredAsc) {
                                if (startZone == null || b.isPath()
                                        || (b.getAreaIdMap() != null && b.getAreaIdMap().size() > 0
                                        && b.getAreaIdMap().get("zone") != null && targetZoneId == b.getAreaIdMap().get("zone"))) {
                                    closestBeacon = b;
                                    break;
                                }
                            }
                        }
                        System.out.println("closeset beacon:" + closestBeacon);

                        if (closestBeacon != null) {
                            mBeaconIdToUse = closestBeacon.getBeaconFullId();
                            // Area ids come from the beacon's own map when it has entries;
                            // otherwise they come from the BeaconArea table.
                            Collection<Long> areaIds = (closestBeacon.getAreaIdMap() != null && closestBeacon.getAreaIdMap().size() > 0) ? closestBeacon.getAreaIdMap().values() : null;
                            mBeaconMapXY = closestBeacon.getFloorMapXY();

                            // GET OFFLINE AREA ID's from BeaconArea
                            if (areaIds == null) {
                                List<BeaconArea> beaconAreas = null;
                                beaconAreas = DaoManager.session(getApplicationContext()).getBeaconAreaDao().queryBuilder().where(BeaconAreaDao.Properties.BeaconFullId.eq(mBeaconIdToUse)).list();

                                if (beaconAreas != null && beaconAreas.size() > 0) {
                                    areaIds = new HashSet<Long>();
                                    for (BeaconArea ba : beaconAreas) {
                                        // The beacon's own map position wins; the table supplies
                                        // one only when the beacon had none.
                                        if (mBeaconMapXY == null) {
                                            mBeaconMapXY = ba.getFloorMapXY();
                                        }
                                        areaIds.add(ba.getAreaId());
                                    }
                                } else {
                                    // No area is known for this beacon: the round finds none.
                                    return null;
                                }
                            }

                            // One IN query loads every area linked to the beacon.
                            List<Area> areas = DaoManager.session(getApplicationContext()).getAreaDao().queryBuilder().where(AreaDao.Properties.Id.in(areaIds)).list();

                            Area beaconSection = null;
                            Area beaconZone = null;
                            // If several areas share a type, the last one listed wins; types other
                            // than zone and section are skipped.
                            for (Area a : areas) {
                                if (a.getType().equalsIgnoreCase("zone")) {
                                    beaconZone = a;
                                } else if (a.getType().equalsIgnoreCase("section")) {
                                    beaconSection = a;
                                }
                            }

                            // Always two slots, zone then section, and either may be null;
                            // onPostExecute reads only the zone.
                            List<Area> areasToReturn = new LinkedList<Area>();
                            areasToReturn.add(beaconZone);
                            areasToReturn.add(beaconSection);
                            return areasToReturn;
                        }
                    } catch (DaoManager.DbMainThreadInitException e) {
                        // A database failure makes this round count as one with no area found.
                        System.out.println("FloorMapActivity: onBeaconDetect() - Could not get BeaconArea data from DB! >>>> " + e.getMessage());
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(List<Area> areas) {
                    super.onPostExecute(areas);
                    // A returned list always has two slots; only a resolved zone counts as found,
                    // since the map update needs it.
                    boolean areasFound = (areas != null && areas.size() > 0 && areas.get(0) != null);
                    if (areasFound) {
                        // A success resets the counter, so four consecutive empty rounds are
                        // needed for the no-beacon message.
                        noBeaconsFoundCounter = 0;
                        // this method change the current zone, will show the msg for it.
                        handleMapUpdate(areas.get(0), mBeaconMapXY, mBeaconIdToUse);
                    } else {
                        noBeaconsFoundCounter++;
                    }
                    if (findingUserZone) {
                        // only while the user location is still unknown
                        if (noBeaconsFoundCounter >= 4) {
                            showFindingLocationNoBeaconsMsgs();
                            findingUserZone = false;
                        }
                        else if (areasFound){
                            findingUserZone = false;
                        }
                    }

                }
            }.execute();
        }
    }

    /**
     * There are three outcomes: with Bluetooth on, scanning starts; with Bluetooth off, the user
     * is asked; without Bluetooth LE hardware, only the target area is shown.
     */
    private void tryBeaconScanning() {
        try {
            if (AdWalkManager.doesDeviceHaveBle(getApplicationContext())) {
                if (AdWalkManager.isBleEnabled(getApplicationContext())) {
                    startMapWithBleOption();
                } else {
                    // The dialog is posted 450 ms later through the map view's message queue
                    // instead of being shown at once.
                    mapView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showBluetoothRequestPopup();
                        }
                    }, 450);
                }

            } else {
                startMapWithNoBleOption();
            }
        } catch (BleNotSupportedException e) {
            //ignore.
        }
    }

    private void showBluetoothRequestPopup() {
        final WanderStore wanderStore = new WanderStore(this);
        String message = getString(R.string.map_ble_msg_opt_out);
        // The dialog wording depends on the deals opt-in, but it is fixed when the dialog is first
        // built.
        if (wanderStore.isUserOptedInForDeals()) {
            message = getString(R.string.map_ble_msg_opt_in);
        }
        if (bleDialog == null) {
            bleDialog = new AlertDialog.Builder(this).setMessage(message)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            logBlePopupMessageEvent("YES", wanderStore.isUserOptedInForDeals());
                            boolean startBle = true;
                            // Even after Yes, the map opens without beacons when location is on
                            // and the last known position is over 2000 m from the property. For
                            // example, at 3500 m the user gets the plain-map message; with
                            // location off or unknown, scanning starts.
                            if (LocationUtil.isLocationEnabled(getApplicationContext())) {
                                double[] location = LocationUtil.getLastKnownLocation(getApplicationContext());
                                if (location != null) {
                                    double distance = LocationUtil.getDistanceBetweenPointsMeters(location, wanderStore.getPropertyLocation());
                                    if (distance > 2000) {
                                        startBle = false;
                                    }
                                }
                            }
                            if (startBle) {
                                startMapWithBleOption();
                            } else {
                                startMapWithNoBleOption();
                            }
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            logBlePopupMessageEvent("NO", wanderStore.isUserOptedInForDeals());
                            startMapWithNoBleOption();
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else if (!bleDialog.isShowing()){
            bleDialog.show();
        }
    }

    private void logBlePopupMessageEvent(@NonNull String answer, boolean dealsOptIn) {
        // Logs the answer together with the current deals opt-in flag.
        Map<String, String> typeMap = TrackingManager.getEventParams(TrackerEventParam.CHOICE, answer);
        typeMap.put(TrackerEventParam.OPT_IN_DEALS.toString(), Boolean.toString(dealsOptIn));
        TrackingManager.logEvent(TrackerEvent.MAP_IS_AT_STORE_POPUP, typeMap);
    }

    private void startMapWithNoBleOption() {
        // The plain-map message auto-hides after 5 s and is used whenever no beacon search runs.
        CharSequence message = makeWordBold(targetProductName + " is in the orange area -- pinch to zoom for more details", targetProductName);
        this.showPopupMsg(message, true, 5000l);
    }

    private void startMapWithBleOption() {
        try {
            // Turns Bluetooth on, registers this listener, then starts scanning. The message is
            // not auto-hidden; a later found or no-beacon message hides it first.
            AdWalkManager.changeBluetoothState(getApplicationContext(), true);
            BeaconManager.setBeaconListener(this);
            BeaconManager.startQuickScanMode(this);
            CharSequence message = makeWordBold("Finding a path to " + targetProductName + "...", targetProductName);
            showPopupMsg(message, false, 5000l);
        } catch (BleNotSupportedException e) {
            //ignore
        }
    }

    private void showUserInTargetZoneMessage() {
        // The hide animation runs for 500 ms and the view stays VISIBLE until it ends, so a
        // visible popup waits 800 ms before the arrival message slides in.
        hidePopupMsg(0l);
        long delay = 0l;
        if (popUpMsgView.getVisibility() == View.VISIBLE) {
            delay = 800l;
        }
        mapView.postDelayed(new Runnable() {
            @Override
            public void run() {
                CharSequence msg = makeWordBold("You've arrived, find " + targetProductName + " in the flashing area", targetProductName);
                showPopupMsg(msg, false, 3000l);
            }
        }, delay);
    }
    private void showUserOutOfStore(boolean autoHide, Long displayDuration) {
        // Shown on the error view, so it can slide in and out independently of the normal message
        // view.
        showPopupMsg("You are not in AEON BiG", autoHide, displayDuration, true);
    }

    private void showFindingLocationNoBeaconsMsgs() {
        hidePopupMsg(0l);
        // Timeline: the error view slides in for 1000 ms, stays 1500 ms, then slides out for 500
        // ms. The plain-map message is posted at 2700 ms on the normal view.
        Long duration = 1500l;

        showUserOutOfStore(true, duration);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startMapWithNoBleOption();
            }
        }, duration+1200);
    }

    // used once the user's location on the path has been found
    private void showFindingLocationFoundMsgs(final boolean isUserInTargetZone, final CharSequence message) {
        hidePopupMsg(0l);
        long delay = 0l;
        // Same 800 ms wait as in showUserInTargetZoneMessage, so the previous message finishes
        // sliding out first.
        if (popUpMsgView.getVisibility() == View.VISIBLE) {
            delay = 800l;
        }

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isUserInTargetZone) {
                    // Path directions auto-hide after 6 s; the arrival message is handled by
                    // showUserInTargetZoneMessage instead.
                    showPopupMsg(message, true, 6000l);
                } else {
                    showUserInTargetZoneMessage();
                }

            }
        }, delay);
    }

    /**
     * Slides the chosen view up by 200 pixels over 1000 ms. With autoHide, the hide starts when
     * the slide-in ends and then waits displayDuration, so the message stays fully shown for that
     * long.
     */
    private void showPopupMsg(CharSequence message, boolean autoHide, Long displayDuration, boolean isError) {
        TextView view = popUpMsgView;
        if (isError) {
            view = popUpErrorMsgView;
        }
        view.setText(message);

        view.setVisibility(View.VISIBLE);
        TranslateAnimation anim = new TranslateAnimation(0, 0, 200, 0);
        anim.setDuration(1000);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        if (autoHide) {
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    hidePopupMsg(displayDuration, isError);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        // Replaces any animation still attached, such as a delayed hide, with this slide-in.
        view.clearAnimation();
        view.setAnimation(anim);
        anim.start();
    }

    private void showPopupMsg(CharSequence message, boolean autoHide, Long displayDuration) {
        showPopupMsg(message, autoHide, displayDuration, false);
    }

    /**
     * Does nothing when the view is already invisible. Otherwise the view slides down by its own
     * height over 500 ms, after the start offset when one is given, and becomes INVISIBLE only
     * when the animation ends.
     */
    private void hidePopupMsg(Long displayDuration, boolean isError) {
        TextView view = popUpMsgView;
        if (isError) {
            view = popUpErrorMsgView;
        }
        final TextView tView = view;
        if (view.getVisibility() != View.INVISIBLE) {
            TranslateAnimation anim = new TranslateAnimation(0, 0, 0, view.getHeight());

            anim.setDuration(500);
            anim.setInterpolator(new AccelerateInterpolator());
            if (displayDuration != null) {
                anim.setStartOffset(displayDuration);
            }
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    tView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view.clearAnimation();
            view.setAnimation(anim);
            anim.start();
        }
    }

    private void hidePopupMsg(Long displayDuration) {
        hidePopupMsg(displayDuration, false);
    }

    /**
     * The first resolved zone becomes startZone. If it is already the target, the target is
     * reached at once; otherwise the path is drawn from it, and its first flag decides between
     * showing the refresh button and showing the plain-map message. Later zones only advance the
     * existing path.
     */
    private void handleMapUpdate(Area zone, Point pt, String fullId) {
        boolean isZoneChanges = false;
        boolean[]  pathUpdate = null;
        if (startZone == null) {
            startZone = zone;
            if (zone.getId() == targetZoneId) {
                isZoneChanges = true;

            } else {
                pathUpdate = mapView.updatePath(zone, targetZone, fullId, pt, true);
                if (pathUpdate[0]) {
                    if (mRefreshButton.getVisibility() != View.VISIBLE) {
                        mRefreshButton.setVisibility(View.VISIBLE);
                        AnimationUtil.enterAnimate(mRefreshButton, 400, 0, "alpha", 0f, 1f);
                    }
                } else {
                    CharSequence msg = makeWordBold(targetAreaName + " is in the orange area -- pinch to zoom for more details", targetAreaName);
                    showPopupMsg(msg, true, 5000l);
                }
            }
        } else {
            pathUpdate = mapView.updatePath(zone, targetZone, fullId, pt, false);
        }

        // The second flag or a zone equal to the target counts as a hit. Example: after a start
        // elsewhere, two later rounds in the target zone give counts 1 and 2, and the second calls
        // onTargetReached.
        if ((pathUpdate != null && pathUpdate[1]) || zone.getId() == targetZoneId) {
            zoneReachCount++;
            if (zoneReachCount >= 2) {
                isZoneChanges = true;
            }
        }
        if (isZoneChanges) {
            onTargetReached();
        }
    }

    @Override
    public void onReachedEndPathPoint() {
        zoneReachCount++;
        if (zoneReachCount >= 2) {
            onTargetReached();
        }
    }

    private void onTargetReached() {
        if (!targetReached) {
            mapView.onReachedTarget();
            showUserInTargetZoneMessage();
            // Keeps the counter well past two for any later hits.
            zoneReachCount = 100;
            targetReached = true;
            AnimationUtil.exitAnimate(mRefreshButton, 400, 0, "alpha", new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    mRefreshButton.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    mRefreshButton.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            }, 1f, 0f);

            try {
                // Scanning stops and the listener is removed, so no further rounds arrive;
                // onResume won't restart scanning because targetReached is set.
                BeaconManager.stopQuickScan(this);
                BeaconManager.setBeaconListener(null);
            } catch (BleNotSupportedException e) {

            }
        }
    }

    /**
     * Bolds only the first occurrence of each given word; words that are null, empty or absent are
     * skipped. Example: "Finding a path to milk..." with "milk" sets the span from 18 to 22.
     * Without words or text, the message is returned unchanged.
     */
    private CharSequence makeWordBold(String message, String... areaName) {
        CharSequence boldedMessage = message;
        if (areaName != null && areaName.length > 0 && message != null && message.length() > 0) {

            SpannableStringBuilder itemBuilder = new SpannableStringBuilder(message);
            for (String s : areaName) {
                if (s != null && s.length() > 0) {
                    int index = message.indexOf(s);
                    if (index >= 0) {
                        CustomTypefaceSpan defaultSpan = new CustomTypefaceSpan("bold", FontUtil.getFont(this, Font.BOLD.fileName));
                        itemBuilder.setSpan(defaultSpan, index, index + s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            boldedMessage = itemBuilder;
        }
        return boldedMessage;
    }

    @Override
    public void onStartPathFollowAreaReady(Area areaToHeadTowards, int size, int index) {

        // index = size-2 might head another section OR still need to walk further
        if (areaToHeadTowards != null && size > 0) {
            // A short message is shown when the area is second to last or the path has one entry.
            // Example: with size 5, index 3 gives the short message and index 1 mentions the
            // orange path.
            if (index == size - 2 || size == 1) {
                showFindingLocationFoundMsgs(false, makeWordBold("Head towards " + areaToHeadTowards.getDisplayName() + " to find " + targetProductName, areaToHeadTowards.getDisplayName(), targetProductName));

            } else {
                showFindingLocationFoundMsgs(false, makeWordBold("Head towards " + areaToHeadTowards.getDisplayName() + " and follow the orange path to find " + targetProductName, areaToHeadTowards.getDisplayName(), targetProductName));

            }
        }
    }

    /**
     * Smoothing weight: each new reading moves the filtered value 15% of the way toward it.
     */
    static final float ALPHA = 0.15f;


    /**
     * Low-pass filter that smooths sensor readings into {@code output}.
     */
    protected float[] lowPass(float[] input, float[] output) {
        // The first reading seeds the filter unchanged. After that, for example, stored 10.0 and
        // input 20.0 give 11.5.
        if (output == null) {
            return input;
        }
        for (int i = 0; i < input.length; i++) {
            output[i] = output[i] + ALPHA * (input[i] - output[i]);
        }
        return output;
    }

    /**
     * Filtered last readings, null until the first event of each type arrives.
     */
    private float[] mAccelVals;
    private float[] mCompassVals;

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // A clone is stored so the filter state is not the event's own values array, which the
            // sensor framework may reuse.
            mAccelVals = lowPass(event.values.clone(), mAccelVals);
        }
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            mCompassVals = lowPass(event.values.clone(), mCompassVals);
        }

        // A rotation needs both readings; until each sensor has reported once, nothing is rotated.
        if (mAccelVals != null && mCompassVals != null) {
            float[] R = new float[9];
            float[] I = new float[9];
            // Returns false when the readings give no usable rotation, and the map is then left as
            // it is.
            boolean gotRotation = SensorManager.getRotationMatrix(R, I, mAccelVals,
                    mCompassVals);

            if (gotRotation) {
                float[] values = new float[3];

                SensorManager.getOrientation(R, values);

                // values[0] is the azimuth in radians, between -π and π, so the map receives an
                // angle between -180 and 180 degrees.
                float angle = (float) Math.toDegrees(values[0]);
                System.out.println("angle:" + angle);
                mapView.rotateMap(angle);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
