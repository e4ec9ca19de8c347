/*
 * On any broadcast, asks BeaconScanService to stop its quick scan. A BleNotSupportedException from
 * that call is caught, so onReceive returns without rethrowing.
 */
package com.mibedor.android.ble.receivers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.mibedor.android.ble.BeaconScanService;
import com.mibedor.android.ble.BleNotSupportedException;

public class BeaconQuickScanStopperReceiver extends WakefulBroadcastReceiver {
	
	public BeaconQuickScanStopperReceiver() {
		super();
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			BeaconScanService.stopQuickScan(context);
		} catch (BleNotSupportedException e) {
			//TODO add error handler
		}
	}
}
