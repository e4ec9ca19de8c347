/*
 * Test hook contract: it can rewrite scanned lists and is notified of scan completion, advert
 * views and taps, and sent events.
 */
package com.mibedor.android.ble;

import com.mibedor.android.ble.data.BeaconView;

import java.util.List;

public interface TestListener {
  
  public List<BeaconView> modifyData(List<BeaconView> scannedBeacons);
  
  public void onScanComplete(List<BeaconView> scannedBeacons);
  
  public void onAdvertSeen();
  
  public void onAdvertNotifTapped();
  
  public void beaconEventsSent();
  
  public void advertEventsSent();

}
