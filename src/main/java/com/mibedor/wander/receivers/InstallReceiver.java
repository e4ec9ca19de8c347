/*
 * Shows a debug toast reading "app installed" for each broadcast it receives; any exception from
 * that call is caught and its stack trace printed, so such an exception does not leave onReceive.
 */
package com.mibedor.wander.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mibedor.android.util.TestUtil;

public class InstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        try {

            TestUtil.showDebugToast(context, "app installed");

        } catch (Exception e) {

            e.printStackTrace();

        }
    }
}
