/*
 * Contract shared by the trackers: add sightings, read the beacon estimates, and reset between
 * scans.
 */
package com.mibedor.android.ble;

import com.mibedor.android.ble.data.IBeacon;

import java.util.List;

public interface Tracker {

  public void addIBeacon(IBeacon iBeacon);

  public void clearScanData();

  public List<IBeacon> getIBeacons();
}
