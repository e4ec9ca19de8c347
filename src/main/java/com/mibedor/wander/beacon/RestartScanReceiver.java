/*
 * Restarts periodic scanning at a scheduled time by replaying a region entry when the alarm fires.
 */
package com.mibedor.wander.beacon;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.mibedor.android.ble.BleNotSupportedException;
import com.mibedor.android.util.WakefulBroadcastAlarmManager;

public class RestartScanReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Goes through the normal entry rules, so scanning starts only if the allowed start
            // time has passed and no quick scan is running.
            BeaconManager.onBeaconRegionTransition(context, true);
        } catch (BleNotSupportedException e) {
        }
    }

    /**
     * BeaconManager schedules this at the allowed start time after the daily scan limit is
     * reached.
     */
    public static void setAlarm(Context context, long timestamp) {
        WakefulBroadcastAlarmManager
                .resetAlarm(context, timestamp, RestartScanReceiver.class, RestartScanReceiver.class);
    }
}
