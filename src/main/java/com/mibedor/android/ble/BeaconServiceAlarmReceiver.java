/*
 * Each time this broadcast is received, it shows a debug toast and starts the beacon scan service;
 * devices without BLE support are silently ignored.
 */
package com.mibedor.android.ble;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.mibedor.android.util.TestUtil;

public class BeaconServiceAlarmReceiver extends WakefulBroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    
    TestUtil.showDebugToast(context, "start beacon scan trigger");
    try {
      BeaconScanService.startScanService(context);
    } catch(BleNotSupportedException e) {
      
    }

  }
}
