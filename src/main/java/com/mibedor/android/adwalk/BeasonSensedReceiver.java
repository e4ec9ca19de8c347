/*
 * Broadcast receiver that checks for intent extras and the taken-off flag, which also creates the
 * AdWalkManager singleton if needed, then does nothing further.
 */
package com.mibedor.android.adwalk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BeasonSensedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null && intent.getExtras() != null) {
			if (AdWalkManager.hasTakenOff(context)) {
			}
		}
	}

}
