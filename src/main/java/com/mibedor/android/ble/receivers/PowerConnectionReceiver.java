/*
 * Restarts beacon scanning through BeaconScanService whenever a broadcast arrives, without
 * inspecting the intent. A BleNotSupportedException from the restart is caught inside onReceive.
 */
package com.mibedor.android.ble.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mibedor.android.ble.BeaconScanService;
import com.mibedor.android.ble.BleNotSupportedException;

public class PowerConnectionReceiver extends BroadcastReceiver {
	
	public PowerConnectionReceiver() {
		super();
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			BeaconScanService.restartScan(context);
		} catch (BleNotSupportedException e) {
			//TODO add error handling
		}
	}
}
