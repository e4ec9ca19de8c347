/*
 * Handles each processed scan on the IntentService worker thread. It first reports the sensed or
 * missing beacons to AdWalkManager. Then, for users opted in to deals, it tries a game advert and
 * falls back to a beacon push advert for the closest beacon. BeaconManager enters through the
 * static process method, which packs the views and the previous scan wait into the start intent.
 */
package com.mibedor.wander.beacon;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.mibedor.aeon.android.spinwin.SpinWinDialogFragment;
import com.mibedor.android.adwalk.AdWalkManager;
import com.mibedor.android.adwalk.data.EventDataParamKeys;
import com.mibedor.android.adwalk.data.EventNames;
import com.mibedor.android.ble.data.BeaconView;
import com.mibedor.android.util.DateUtil;
import com.mibedor.android.util.TestUtil;
import com.mibedor.wander.content.PushAdvertManager;
import com.mibedor.wander.content.PushAdvertManagerImpl;
import com.mibedor.wander.dao.DaoManager;
import com.mibedor.wander.store.WanderStore;

import java.util.ArrayList;
import java.util.Collections;

public class ProcessBeaconDataService extends IntentService {
    /**
     * Extra keys used only between process and onHandleIntent.
     */
    private static final String BEACON_LIST_KEY = "beaconkey",
                                PREVIOUS_SCAN_WAIT_TIME = "previousScan";

    private final WanderStore mWanderStore = new WanderStore(this);
    private final PushAdvertManager mPushAdvertManager = new PushAdvertManagerImpl(this);

    /**
     * The view list may be null or empty, and onHandleIntent treats both as no beacons sensed.
     */
    public static void process(Context context, ArrayList<BeaconView> beaconViewsOrderedByDistanceAsc, long previousScanWaitTime) {
        Intent intent = new Intent(context, ProcessBeaconDataService.class);
        intent.putParcelableArrayListExtra(
                BEACON_LIST_KEY,
                beaconViewsOrderedByDistanceAsc
        );
        intent.putExtra(
                PREVIOUS_SCAN_WAIT_TIME,
                previousScanWaitTime
        );
        context.startService(intent);
    }

    public ProcessBeaconDataService() {
        super(ProcessBeaconDataService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        final ArrayList<BeaconView> beaconViewsOrderedByDistanceAsc = intent.getParcelableArrayListExtra(BEACON_LIST_KEY);
        boolean beaconsDetected = !(beaconViewsOrderedByDistanceAsc == null || beaconViewsOrderedByDistanceAsc.size() <= 0);
        final BeaconView closestBeacon;

        if (beaconsDetected) {
            // Sorted again here so that index 0 is the closest beacon whatever order the caller
            // used.
            Collections.sort(beaconViewsOrderedByDistanceAsc, new BeaconView.BeaconViewClosestFirstComparator());
            closestBeacon = beaconViewsOrderedByDistanceAsc.get(0);

            // Logs the sighting with the current time and the wait that preceded the previous
            // scan.
            AdWalkManager.instance(this).onBeaconsSensed(beaconViewsOrderedByDistanceAsc, DateUtil.getTimeInMs(), intent.getExtras().getLong(
                    PREVIOUS_SCAN_WAIT_TIME));
            TestUtil.showDebugToast(this, "Logged beacons sensed");
        }
        else {
            closestBeacon = null;
            AdWalkManager.instance(this).onNoBeaconsSensed();
            TestUtil.showDebugToast(this, "Logged no beacons sensed");
        }

        try {
            if (mWanderStore.isUserOptedInForDeals()) {
                // A game advert takes priority, and the push advert is tried only when the game
                // advert is not shown; with no beacons, both get a null id or beacon.
                if (!SpinWinDialogFragment.attemptToShowGameAdvert(closestBeacon != null ? closestBeacon.getFullId() : null, this)) {
                    mPushAdvertManager.attemptToShowBeaconAdvert(closestBeacon, new PushAdvertManager.PushAdvertListener() {
                        @Override
                        public void onAdvertShown(String advertId) {
                            // Records that a push advert was shown, tagged as a push event at the
                            // current time.
                            AdWalkManager.instance(ProcessBeaconDataService.this).onAdvertEvent(advertId,
                                    EventNames.WANDER_RECEIVE_PUSH_AD, EventDataParamKeys.AD_DELIVERY_PARAM_VALUE_PUSH, DateUtil
                                            .getTimeInMs());
                        }

                        @Override
                        public void onNoAdvertShown() {

                        }
                    });
                }
            }
        } catch (DaoManager.DbMainThreadInitException e) {

        }

        BeaconManager.completeWakefulIntent(intent);
    }
}
