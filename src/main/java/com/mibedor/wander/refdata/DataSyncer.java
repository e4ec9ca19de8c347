/*
 * Keeps the locally stored reference data for the current property in step with the server in two
 * round trips. runRefTimeCheckAndUpdate asks the server for its reference data update time,
 * tagging the request with REF_TIME_CHECK in the handler context, and onSuccess compares that time
 * with the one held in WanderStore. If the server's time is newer, onSuccess requests the full
 * data tagged with REF_DATA. That second response is written by saveRefData to MapPrefStore and
 * the database tables, and then the registered DataSyncerCallback listeners are told. The static
 * isUpdatingRefData flag and lastRefCheckTime are shared by every instance, so a check is skipped
 * while another instance's is in progress.
 */
package com.mibedor.wander.refdata;

import android.content.Context;
import android.os.AsyncTask;

import com.mibedor.aeon.android.map3.MapPrefStore;
import com.mibedor.android.comms.Envelope;
import com.mibedor.android.comms.HttpSimpleCallbackHandler;
import com.mibedor.android.util.DateUtil;
import com.mibedor.android.util.JSON;
import com.mibedor.android.util.TestUtil;
import com.mibedor.wander.dao.Area;
import com.mibedor.wander.dao.BeaconArea;
import com.mibedor.wander.dao.DaoManager;
import com.mibedor.wander.dao.PathPoint;
import com.mibedor.wander.dao.ProductArea;
import com.mibedor.wander.data.AreaView;
import com.mibedor.wander.data.Beacon;
import com.mibedor.wander.data.BeaconStatus;
import com.mibedor.wander.data.PropertyReferenceDataView;
import com.mibedor.wander.http.ServerInitiator;
import com.mibedor.wander.store.WanderStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class DataSyncer implements HttpSimpleCallbackHandler {

    /**
     * Marker key put in the handler context of a full-data request; onSuccess looks for it to
     * recognise the download response.
     */
    public final static String REF_DATA = "ref_data";
    /**
     * Marker key for the update-time request, recognised in onSuccess only when REF_DATA is
     * absent.
     */
    static final String REF_TIME_CHECK = "rtc";

    /**
     * 10 minutes, i.e. 600,000 ms, must pass after the last time check before
     * runRefTimeCheckAndUpdate asks again, unless justGetRefData is set.
     */
    private static final long REF_CHECK_INTERVAL = TimeUnit.MINUTES.toMillis(10);

    /*
        Set while reference data is being retrieved; checked before starting
        another update so the reference data is not updated twice at once.
     */
    public static boolean isUpdatingRefData = false;
    /**
     * Time of the last update-time response, set once its data has been cast; static, so the
     * 10-minute throttle spans all instances, and it is 0 until the first such response.
     */
    private static long lastRefCheckTime = 0;
    private final ServerInitiator mServerInitiator;
    private final Context context;
    private final WanderStore wanderStore;
    /**
     * Passed to ServerInitiator and, when true, makes onSuccess save on its own thread instead of
     * in an AsyncTask.
     */
    private final boolean mSync;
    /**
     * Created on the first addCallback; while it is null notifyCallbacks does nothing.
     */
    private List<DataSyncerCallback> callbacks;

    public DataSyncer(Context context) {
        this(context, false);
    }

    public DataSyncer(Context context, boolean sync) {
        mSync = sync;
        this.context = context;
        wanderStore = new WanderStore(context);
        mServerInitiator = new ServerInitiator(mSync, this);
    }

    /**
     * Starts the first round trip only if no update is running and either more than
     * REF_CHECK_INTERVAL has passed since lastRefCheckTime or justGetRefData forces it. For
     * example, a call five minutes after the last check does nothing unless justGetRefData is
     * true. The caller's handlerContext is reused, or created if null, and gets the REF_TIME_CHECK
     * marker added.
     */
    public void runRefTimeCheckAndUpdate(boolean justGetRefData, Map<String, String> handlerContext) {

        if (!isUpdatingRefData &&
                (DateUtil.getTimestampDiffFromCurrentTimeInMs(lastRefCheckTime) > REF_CHECK_INTERVAL || justGetRefData)) {
            TestUtil.showDebugToast(context, "running ref data check:");
            // Set before the request goes out, so a second call that arrives before the response
            // is turned away; it is cleared later in onSuccess or onFailure.
            isUpdatingRefData = true;

            if (handlerContext == null) {
                handlerContext = new HashMap<>();
            }
            handlerContext.put(REF_TIME_CHECK, REF_TIME_CHECK);
            mServerInitiator.getReferenceDataUpdateTime(context, handlerContext, wanderStore.getPropertyId());
        }
    }

    /**
     * Second round trip: requests the full reference data for the stored property id and tags the
     * context with REF_DATA, so that onSuccess routes the response to saveRefData.
     */
    private void updateRefData(Map<String, String> handlerContext) {

        if (handlerContext == null) {
            handlerContext = new HashMap<>();
        }

        TestUtil.showDebugToast(context, "updating ref data:");

        handlerContext.put(REF_DATA, REF_DATA);
        mServerInitiator.getReferenceData(context, handlerContext, wanderStore.getPropertyId());
    }

    /**
     * Routes a response by its marker key. REF_DATA is tested first, so a context that carries
     * both markers is treated as the full download.
     */
    @Override
    public void onSuccess(final Envelope envelope, final Map<String, String> handlerContext) {
        if (handlerContext != null) {
            if (handlerContext.containsKey(REF_DATA)) {
                // The stored update time is 3 seconds before now. For example, a response at
                // 1,000,000 ms records 997,000, so a server time within those last 3 seconds still
                // counts as newer on the next check.
                final long refUpdateTime = DateUtil.getTimeInMs() - TimeUnit.SECONDS.toMillis(3);

                // In async mode the save runs on a background thread, and the flag is cleared and
                // listeners notified in onPostExecute, only after the write has finished.
                if (!mSync) {
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            PropertyReferenceDataView refData = (PropertyReferenceDataView) envelope.getData();
                            saveRefData(refData, refUpdateTime);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            isUpdatingRefData = false;
                            notifyCallbacks(REF_DATA, handlerContext);
                        }
                    }.execute();
                } else {
                    // Sync mode runs the same steps on the current thread, in the same order:
                    // save, clear the flag, notify.
                    PropertyReferenceDataView refData = (PropertyReferenceDataView) envelope.getData();
                    saveRefData(refData, refUpdateTime);
                    isUpdatingRefData = false;
                    notifyCallbacks(REF_DATA, handlerContext);
                }

            } else if (handlerContext.containsKey(REF_TIME_CHECK)) {
                // lastRefCheckTime is set only after the cast succeeds, so the 10-minute throttle
                // restarts from this response.
                Long refDataUpdateTime = null;
                try {
                    refDataUpdateTime = (Long) envelope.getData();
                    lastRefCheckTime = DateUtil.getTimeInMs();
                } catch (NumberFormatException nfe) {
                    System.out.println("MainActivity: onSuccess() - Could not parse JSON data >>>> " + nfe.getMessage());
                }
                // Check if we need to re-update our reference data by comparing the time we have store locally against
                // the most up to date version on the server.
                if (refDataUpdateTime != null && refDataUpdateTime > wanderStore.getRefDataUpateTime()) {
                    // updateRefData builds a fresh context that holds only the REF_DATA marker.
                    // When the server time is missing or not newer, the flag is cleared and no
                    // listener is called.
                    updateRefData(null);
                } else
                    isUpdatingRefData = false;
            }
        }
    }

    @Override
    public void onFailure(int errorCode, String errorMessage, Map<String, String> handlerContext, Throwable error) {
        // Any failed request, whether a time check or a download, clears the flag so a later call
        // can start a new check; lastRefCheckTime is left as it was and listeners are not called.
        isUpdatingRefData = false;
    }

    /**
     * Writes one downloaded data set. The first floor's image sizes and the map render data go to
     * MapPrefStore, then each table is replaced, and the update time is written last, so it
     * advances only once the tables have been written.
     */
    public void saveRefData(PropertyReferenceDataView refData, long refDataUpdateTime) {
        try {
            DaoManager.session(context);
        } catch (DaoManager.DbMainThreadInitException e) {
            // The database could not be opened: nothing is saved and the old update time stays,
            // so a later check downloads again.
            return;
        }
        MapPrefStore prefStore = new MapPrefStore(context);
        // Only floor index 0 is read, so the data must contain at least one floor or get(0)
        // throws.
        prefStore.setPropertyMainImgWidth(refData.getProperty().getFloors().get(0).getImgWidth());
        prefStore.setPropertyMainImgHeight(refData.getProperty().getFloors().get(0).getImgHeight());
        prefStore.setPropertySVGImgWidth(refData.getProperty().getFloors().get(0).getSvgImgWidth());
        prefStore.setPropertySVGImgHeight(refData.getProperty().getFloors().get(0).getSvgImgHeight());
        prefStore.setMapRenderData(refData.getMapRenderData());
        saveAreasToDB(refData.getAreas(), true);
        saveBeaconsToDB(refData.getBeacons(), true);
        saveProductAreasToDB(refData.getProductAreas(), true);
        savePathPointsToDB(refData.getMapPathPoints(), true);
        WanderStore wanderStore = new WanderStore(context);
        wanderStore.setRefDataUpateTime(refDataUpdateTime);
    }

    /**
     * Replaces the area table: with the clear flag set, every row is deleted before the converted
     * rows are inserted in one transaction, so a null list leaves the table empty.
     */
    private void saveAreasToDB(final List<AreaView> areaViews, boolean clearExistingAreas) {
        try {
            if (clearExistingAreas) {
                //Delete all rows from the area table first.
                DaoManager.session(context).getAreaDao().deleteAll();
            }
            if (areaViews != null) {
                List<Area> areasToSave = toAreas(areaViews);
                DaoManager.session(context).getAreaDao().insertInTx(areasToSave);
            }
        } catch (DaoManager.DbMainThreadInitException e) {
            //The database could not be opened - nothing is saved
        }
    }

    /**
     * Same replace pattern for beacon rows. These come from toBeaconAreas, so they cover only
     * ALIVE beacons, with one row per area each beacon maps to.
     */
    private void saveBeaconsToDB(final List<Beacon> beacons, boolean clearExistingBeacons) {
        try {
            if (clearExistingBeacons)
                DaoManager.session(context).getBeaconAreaDao().deleteAll();

            if (beacons != null) {
                List<BeaconArea> beaconsToSave = toBeaconAreas(beacons);
                DaoManager.session(context).getBeaconAreaDao().insertInTx(beaconsToSave);
            }
        } catch (DaoManager.DbMainThreadInitException e) {
            //The database could not be opened - nothing is saved
        }
    }

    /**
     * Product areas and path points arrive as DAO entities and are inserted as they are, without
     * conversion.
     */
    private void saveProductAreasToDB(final List<ProductArea> productAreas, boolean clearExisiting) {
        try {
            if (clearExisiting)
                DaoManager.session(context).getProductAreaDao().deleteAll();

            if (productAreas != null) {
                DaoManager.session(context).getProductAreaDao().insertInTx(productAreas);
            }
        } catch (DaoManager.DbMainThreadInitException e) {
            //The database could not be opened - nothing is saved
        }
    }

    /**
     * Same replace pattern as saveProductAreasToDB, for path points.
     */
    private void savePathPointsToDB(final List<PathPoint> pathPoints, boolean clearExisting) {
        try {
            if (clearExisting)
                DaoManager.session(context).getPathPointDao().deleteAll();
            if (pathPoints != null) {
                DaoManager.session(context).getPathPointDao().insertInTx(pathPoints);
            }
        } catch (DaoManager.DbMainThreadInitException e) {
            //The database could not be opened - nothing is saved
        }
    }

    /**
     * Listeners are kept in insertion order, and a listener added twice is notified twice;
     * removeCallback drops only one occurrence.
     */
    public void addCallback(DataSyncerCallback callback) {
        if (callbacks == null) {
            callbacks = new ArrayList<>();
        }
        callbacks.add(callback);
    }

    public void removeCallback(DataSyncerCallback callback) {
        if (callbacks != null) {
            callbacks.remove(callback);
        }
    }

    /**
     * Calls each listener in order on the current thread. A listener must not add or remove
     * callbacks from inside onSyncSuccess, since the ArrayList iterator would throw
     * ConcurrentModificationException.
     */
    public void notifyCallbacks(String refDataKey, Map<String, String> handlerContext) {
        if (callbacks != null) {
            for (DataSyncerCallback callback : callbacks) {
                callback.onSyncSuccess(refDataKey, handlerContext);
            }
        }
    }

    /**
     * Copies the scalar fields directly and flattens the rest into strings: polygons become JSON,
     * and the ne and sw points become "x,y", e.g. a point at (120, 45) becomes "120,45". If JSON
     * serialisation fails, polygonsJson is left unset and the area is still returned.
     */
    public static Area toArea(AreaView areaView) {
        Area area = new Area();
        area.setId(areaView.getId());
        area.setType(areaView.getType());
        area.setDisplayName(areaView.getDisplayName());
        area.setFloorId(areaView.getFloorId());
        area.setSvgPath(areaView.getSvgPath());
        area.setAreaSVGTexts(areaView.getAreaSVGTexts());

        try {
            if (areaView.getPolygons() != null)
                area.setPolygonsJson(JSON.SerializeAsString(areaView.getPolygons()));
        } catch (IOException ex) {
            System.out.println("DataSyncer: toArea() - Could not parse areaView polygons into a JSON string. >>> msg = " + ex.getMessage());
        }
        if (areaView.getNe() != null) {
            area.setNePointStr(areaView.getNe().x + "," + areaView.getNe().y);
        }
        if (areaView.getSw() != null)
            area.setSwPointStr(areaView.getSw().x + "," + areaView.getSw().y);

        // The zone id is the value of the first parent entry whose key matches "zone" in any
        // letter case, e.g. {"Zone": 7} sets zoneId to 7. Without such an entry the zone id is not
        // set.
        if (areaView.getParentAreaIds() != null) {
            for (Map.Entry<String, Long> entry : areaView.getParentAreaIds().entrySet()) {
                if (entry.getKey().equalsIgnoreCase("zone")) {
                    area.setZoneId(entry.getValue());
                    break;
                }
            }
        }
        return area;
    }

    /**
     * A null input yields an empty list rather than null.
     */
    public static List<Area> toAreas(List<AreaView> areaViews) {
        List<Area> areas = new ArrayList<Area>();
        if (areaViews != null)
            for (AreaView areaView : areaViews) {
                areas.add(toArea(areaView));
            }
        return areas;
    }

    /**
     * Expands one beacon into one row per area id map entry, with the key as the area type and the
     * value as the area id. For example, a map {"zone": 3, "store": 12} gives two rows that share
     * the beacon's full id, floor position and stat and path flags. Returns null when the beacon
     * or its map is null, and an empty list for an empty map.
     */
    public static List<BeaconArea> toBeaconArea(Beacon beacon) {
        if (beacon != null && beacon.getAreaIdMap() != null) {
            List<BeaconArea> bas = new ArrayList<>();
            for (Map.Entry<String, Long> entry : beacon.getAreaIdMap().entrySet()) {
                BeaconArea ba = new BeaconArea();
                ba.setBeaconFullId(beacon.getBeaconFullId());
                ba.setAreaId(entry.getValue());
                ba.setAreaType(entry.getKey());
                ba.setFloorMapXY(beacon.getFloorMapXY());
                ba.setStat(beacon.isStat());
                ba.setPath(beacon.isPath());
                bas.add(ba);
            }
            return bas;
        }
        return null;
    }

    /**
     * Beacons whose status maps to anything other than ALIVE are dropped, and beacons with no area
     * map add nothing.
     */
    public static List<BeaconArea> toBeaconAreas(List<Beacon> beacons) {
        List<BeaconArea> beaconAreas = new ArrayList<>();
        if (beacons != null) {
            for (Beacon beacon : beacons) {
                // Only save the alive beacons.
                if (BeaconStatus.getEnum(beacon.getStatus()) == BeaconStatus.ALIVE) {
                    List<BeaconArea> areasForBeacon = toBeaconArea(beacon);
                    if (areasForBeacon != null)
                        beaconAreas.addAll(areasForBeacon);
                }
            }
        }
        return beaconAreas;
    }
}
