package com.mibedor.android.util;

import android.content.Context;
import android.content.Intent;

/**
 * Starts the service intent that the subclass gives, holding a wake lock until the service
 * calls completeWakefulIntent.
 */
public abstract class WakefulAlarmReceiver extends BaseWakefulAlarmReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent serviceIntent = getWakefulServiceIntent(context, intent);
		if (serviceIntent != null) {
			startWakefulService(context, serviceIntent);
		}
	}

	protected abstract Intent getWakefulServiceIntent(Context context, Intent receiverIntent);
}
