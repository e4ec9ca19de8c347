/*
 * Keeps only the latest sighting per beacon, keyed by the string form of its hash code; it is not
 * synchronized, and a null beacon throws.
 */
package com.mibedor.android.ble;

import com.mibedor.android.ble.data.IBeacon;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class LastScanTracker implements Tracker {

  private Map<String, IBeacon> iBeaconMap = new HashMap<String, IBeacon>();

  @Override
  public void addIBeacon(IBeacon iBeaconParam) {
    iBeaconMap.put("" + iBeaconParam.hashCode(), iBeaconParam);
  }

  @Override
  public void clearScanData() {
    iBeaconMap.clear();
  }

  @Override
  public List<IBeacon> getIBeacons() {
    // Returns a new list, so callers can change it without touching the map.
    return new LinkedList<IBeacon>(iBeaconMap.values());
  }

}
