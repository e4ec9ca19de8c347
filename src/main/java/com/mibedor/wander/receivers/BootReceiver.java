/*
 * On each broadcast it receives, calls DataUpdateAlarmReceiver.setAlarmIfNotSet, then builds a
 * fresh GeofenceManager on the same context to call its addProperyGeofence, both synchronously
 * inside onReceive.
 */
package com.mibedor.wander.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mibedor.wander.DataUpdateAlarmReceiver;
import com.mibedor.wander.geofence.GeofenceManager;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Set the alarm here.
        DataUpdateAlarmReceiver.setAlarmIfNotSet(context);

        GeofenceManager gm = new GeofenceManager(context);
        gm.addProperyGeofence();
    }
}
