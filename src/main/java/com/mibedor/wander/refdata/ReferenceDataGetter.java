/*
 * Serves areas and beacons from the local database to a ReferenceDataGetterCallback, fetching the
 * reference data first when the relevant table is empty. Each get method stores the callback in a
 * shared field and counts the table's rows on an AsyncTask; if any exist, it queries and delivers
 * the result in onPostExecute. Otherwise it puts its lookup key in a handler context, registers
 * itself with a new DataSyncer and forces a check. When onSyncSuccess receives a context holding
 * that key, it re-runs the same lookup with the stored callback. The object is a lazily created
 * singleton bound to the first context passed in.
 */
package com.mibedor.wander.refdata;

import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;

import com.mibedor.wander.dao.Area;
import com.mibedor.wander.dao.AreaDao;
import com.mibedor.wander.dao.BeaconArea;
import com.mibedor.wander.dao.BeaconAreaDao;
import com.mibedor.wander.dao.DaoManager;
import com.mibedor.wander.dao.PathPoint;
import com.mibedor.wander.dao.ProductArea;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReferenceDataGetter implements DataSyncerCallback {

    /**
     * Created by instance without locking, and keeps the first caller's context for all later
     * lookups.
     */
    private static ReferenceDataGetter dataGetter;
    private final Context context;
    /**
     * The last callback given to any get method. onSyncSuccess delivers to this one, so a later
     * request replaces the callback of a request still waiting for a sync.
     */
    private ReferenceDataGetterCallback callback;

    private ReferenceDataGetter(Context context) {
        this.context = context;
    }

    /**
     * Later calls return the existing instance and ignore the context they pass.
     */
    public static ReferenceDataGetter instance(Context context) {
        if (dataGetter == null) {
            dataGetter = new ReferenceDataGetter(context);
        }
        return dataGetter;
    }

    /**
     * Any row in the area table counts as data present, even if none has this type; in that case
     * the query result is delivered without syncing.
     */
    public void getAreasAsync(final ReferenceDataGetterCallback cb, final String areaType) {
        callback = cb;
        final ReferenceDataGetter getter = this;

        new AsyncTask<Void, Void, AsyncDBResult<List<Area>>>() {

            @Override
            protected AsyncDBResult<List<Area>> doInBackground(Void... params) {

                // dataInitialised stays false when the table is empty or unreadable, which sends
                // onPostExecute down the sync path.
                AsyncDBResult result = new AsyncDBResult<List<Area>>();
                if (doesAreasDataExist()) {
                    result.dataInitialised = true;
                    result.data = getAreasByTypeFromDb(areaType);
                }

                return result;
            }

            @Override
            protected void onPostExecute(AsyncDBResult<List<Area>> result) {
                super.onPostExecute(result);
                if(result.dataInitialised) {
                    cb.onAreaListDataReady(result.data);
                } else {
                    // The area type travels in the handler context so that onSyncSuccess can
                    // repeat this exact lookup.
                    Map<String, String> getAreasParams = new HashMap<>();
                    getAreasParams.put("areaType", areaType);
                    DataSyncer syncer = new DataSyncer(context);
                    syncer.addCallback(getter);
                    syncer.runRefTimeCheckAndUpdate(true, getAreasParams);
                }
            }
        }.execute();
    }

    /**
     * Same flow as getAreasAsync, for a single area by id; the delivered area is null if no row
     * has that id.
     */
    public void getAreaAsync(final ReferenceDataGetterCallback cb, final Long areaId) {
        callback = cb;
        final ReferenceDataGetter getter = this;

        new AsyncTask<Void, Void, AsyncDBResult<Area>>() {

            @Override
            protected AsyncDBResult<Area> doInBackground(Void... params) {

                AsyncDBResult result = new AsyncDBResult<>();
                if (doesAreasDataExist()) {
                    result.dataInitialised = true;
                    result.data = getAreaFromDb(areaId);
                }

                return result;
            }

            @Override
            protected void onPostExecute(AsyncDBResult<Area> result) {
                super.onPostExecute(result);
                if(result.dataInitialised) {
                    cb.onAreaDataReady(result.data);
                } else {
                    Map<String, String> getAreasParams = new HashMap<>();
                    // A null id becomes the text "null", which Long.parseLong rejects in
                    // onSyncSuccess, so no callback follows the sync.
                    getAreasParams.put("areaId", String.valueOf(areaId + ""));
                    DataSyncer syncer = new DataSyncer(context);
                    syncer.addCallback(getter);
                    syncer.runRefTimeCheckAndUpdate(true, getAreasParams);
                }
            }
        }.execute();

    }

    /**
     * Same flow for a beacon row looked up by its full id, with the beacon table's row count
     * deciding whether to sync.
     */
    public void getBeaconAsync(final ReferenceDataGetterCallback cb, final String beaconId) {

        callback = cb;
        final ReferenceDataGetter getter = this;

        new AsyncTask<Void, Void, AsyncDBResult<BeaconArea>>() {

            @Override
            protected AsyncDBResult<BeaconArea> doInBackground(Void... params) {

                AsyncDBResult<BeaconArea> result = new AsyncDBResult<>();
                if (doesBeaconsDataExist()) {
                    result.dataInitialised = true;
                    result.data = getBeaconFromDb(beaconId);
                }

                return result;
            }

            @Override
            protected void onPostExecute(AsyncDBResult<BeaconArea> result) {
                super.onPostExecute(result);
                if(result.dataInitialised) {
                    cb.onBeaconsAreaDataReady(result.data);
                } else {
                    Map<String, String> beaconParams = new HashMap<>();
                    beaconParams.put("beaconId", beaconId);
                    DataSyncer syncer = new DataSyncer(context);
                    syncer.addCallback(getter);
                    syncer.runRefTimeCheckAndUpdate(true, beaconParams);
                }
            }
        }.execute();
    }

    /**
     * Keys are tested in the order areaType, areaId, beaconId, so a context that holds more than
     * one repeats only the first lookup. A context with none of these keys does nothing.
     */
    @Override
    public void onSyncSuccess(String refDataKey, Map<String, String> handlerContext) {
        if (handlerContext != null) {
            if (handlerContext.get("areaType") != null) {
                String areaType = handlerContext.get("areaType");
                getAreasAsync(callback, areaType);
            } else if (handlerContext.get("areaId") != null) {
                Long areaId = null;
                try {
                    areaId = Long.parseLong(handlerContext.get("areaId"));
                    getAreaAsync(callback, areaId);
                } catch (NumberFormatException nfe) {
                    System.out.println(getClass().getSimpleName() + ": onSyncSuccess() - could parse the areaId! so onAreaDataReady was not executed!");
                }
            } else if (handlerContext.containsKey("beaconId")) {
                String beaconId = handlerContext.get("beaconId");
                getBeaconAsync(callback, beaconId);
            }
        }
    }

    /**
     * Returns every area whose type equals areaType, or null if the database could not be read.
     */
    public List<Area> getAreasByTypeFromDb(String areaType) {
        List<Area> areas = null;
        try {
            areas = DaoManager.session(context, false).getAreaDao().queryBuilder().where(AreaDao.Properties.Type.eq(areaType)).list();
        } catch (DaoManager.DbMainThreadInitException e) {
            System.out.println(getClass().getSimpleName() + ": getAreasByTypeFromDb() - Could not read from the database - exception thrown! " + e.getMessage());
        }

        return areas;
    }

    /**
     * Returns the first row with the given id, or null when there is none or the read fails.
     */
    public Area getAreaFromDb(Long areaId) {
        Area area = null;
        try {
            List<Area> areas = DaoManager.session(context, false).getAreaDao().queryBuilder().where(AreaDao.Properties.Id.eq(areaId)).list();
            if (areas != null && areas.size() > 0)
                area = areas.get(0);
        } catch (DaoManager.DbMainThreadInitException e) {
            System.out.println(getClass().getSimpleName() + ": getAreaFromDb() - Could not read from the database - exception thrown! " + e.getMessage());
        }
        return area;
    }

    /**
     * Returns all product area rows, or null on a read error.
     */
    public List<ProductArea> getProductAreasFromDb() {

        List<ProductArea> productAreas = null;

        try {

            productAreas = DaoManager.session(context, false).getProductAreaDao().loadAll();

        } catch (DaoManager.DbMainThreadInitException e) {
            System.out.println(getClass().getSimpleName() + ": getProductAreasFromDb() - Could not read from the database - exception thrown! " + e.getMessage());
        }

        return productAreas;
    }

    /**
     * Loads a row by primary key, and returns null on a read error.
     */
    public ProductArea getProductAreaFromDb(long productAreaId) {

        ProductArea productArea = null;

        try {

            productArea = DaoManager.session(context, false).getProductAreaDao().load(productAreaId);

        } catch (DaoManager.DbMainThreadInitException e) {
            System.out.println(getClass().getSimpleName() + ": getProductAreaFromDb() - Could not read from the database - exception thrown! " + e.getMessage());
        }

        return productArea;
    }

    /**
     * Each point's map position is scaled by the ratios and truncated to int, e.g. (200, 150) with
     * ratios 0.5 and 0.75 gives (100, 112). A read error produces no message and returns null.
     */
    public List<PathPoint> getPathPointsFromDb(float widthRatio, float heightRatio) {
        List<PathPoint> pathPoints = null;
        try {
            pathPoints = DaoManager.session(context, false).getPathPointDao().loadAll();
            if (pathPoints != null) {
                for (PathPoint pathPoint : pathPoints) {
                    pathPoint.setScaledMapXY(new Point((int) (pathPoint.getMapXY().x * widthRatio), (int) (pathPoint.getMapXY().y * heightRatio)));
                }
            }
        } catch (DaoManager.DbMainThreadInitException e) {

        }

        return pathPoints;
    }

    /**
     * When several rows share the full id, one per mapped area, only the first is returned.
     */
    public BeaconArea getBeaconFromDb(String beaconFullId) {
        BeaconArea beacon = null;
        try {
            List<BeaconArea> beacons = DaoManager.session(context).getBeaconAreaDao().queryBuilder().where(BeaconAreaDao.Properties.BeaconFullId.eq(beaconFullId)).list();
            if (beacons != null && beacons.size() > 0)
                beacon = beacons.get(0);
        } catch (DaoManager.DbMainThreadInitException e) {
            System.out.println(getClass().getSimpleName() + ": getBeaconFromDb() - Could not read from the database - exception thrown! " + e.getMessage());
        }

        return beacon;
    }

    /**
     * True only if the beacon table has at least one row. A read error yields false, which leads
     * the caller to sync.
     */
    private boolean doesBeaconsDataExist() {
        boolean dataExists = false;
        try {
            long count = DaoManager.session(context).getBeaconAreaDao().queryBuilder().count();
            if (count > 0)
                dataExists = true;
        } catch (DaoManager.DbMainThreadInitException e) {
            System.out.println(getClass().getSimpleName() + ": doesBeaconsDataExist() - Could not read from the database - exception thrown! " + e.getMessage());
        }
        return dataExists;
    }

    /**
     * Same check for the area table.
     */
    private boolean doesAreasDataExist() {
        boolean dataExists = false;
        try {
            long count = DaoManager.session(context).getAreaDao().queryBuilder().count();
            if (count > 0)
                dataExists = true;
        } catch (DaoManager.DbMainThreadInitException e) {
            System.out.println(getClass().getSimpleName() + ": doesAreasDataExist() - Could not read from the database - exception thrown! " + e.getMessage());
        }
        return dataExists;
    }

    /**
     * Carries a lookup result from doInBackground to onPostExecute. data may be null even when
     * dataInitialised is true, since a lookup can find nothing.
     */
    private class AsyncDBResult<T> {
        public T data;
        public boolean dataInitialised;
    }
}
