/*
 * ReferenceDataGetter delivers each asynchronous lookup result through one of these methods, from
 * an AsyncTask's onPostExecute.
 */
package com.mibedor.wander.refdata;

import com.mibedor.wander.dao.Area;
import com.mibedor.wander.dao.BeaconArea;

import java.util.List;

public interface ReferenceDataGetterCallback {
    void onAreaListDataReady(List<Area> areas);

    void onAreaDataReady(Area area);

    void onBeaconsAreaDataReady(BeaconArea area);
}
