package com.mibedor.android.adwalk;

import android.content.Context;
import android.content.Intent;

import com.mibedor.android.util.WakefulAlarmReceiver;

public class AdWalkAlarmReceiver extends WakefulAlarmReceiver {

    /**
     * This method is called by the parent class
     * to get the Intent for the WakefulService implementation
     * that this receiver is triggering.
     * 
     * @param context
     * @param receiverIntent intent passed to this WakefulBroadcastReceiver
     * @return the intent to create the service that will do the work.
     */
    @Override
    protected Intent getWakefulServiceIntent(Context context, Intent receiverIntent) {
        // Returns null when the service class cannot be loaded, and the parent class gets that
        // null.
        Intent serviceIntent = null;
        try {
            Class<?> serviceClass = getServiceClassFromReceiverIntent(receiverIntent);
            serviceIntent = new Intent(context, serviceClass);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return serviceIntent;
    }
}
