package com.mibedor.wander.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.mibedor.android.ble.BleNotSupportedException;
import com.mibedor.wander.beacon.BeaconManager;

/**
 * Gets the property geofence's transitions from Location Services: entering or leaving the
 * property goes to BeaconManager; a device without BLE is ignored.
 */
public class ReceiveTransitionsBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		GeofencingEvent event = GeofencingEvent.fromIntent(intent);
		if (event.hasError()) {
			return;
		}
		int transition = event.getGeofenceTransition();
		if (transition == Geofence.GEOFENCE_TRANSITION_ENTER || transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
			try {
				BeaconManager.onBeaconRegionTransition(context, transition == Geofence.GEOFENCE_TRANSITION_ENTER);
			} catch (BleNotSupportedException e) {
			}
		}
	}
}
