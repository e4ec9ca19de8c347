/*
 * Base for alarm receivers that read from the alarm's intent which service class to start.
 */
package com.mibedor.android.util;

import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receiver of a WakefulBroadcastAlarmManager alarm.
 */
public abstract class BaseWakefulAlarmReceiver extends WakefulBroadcastReceiver {

	/**
	 * The class the alarm was set for.
	 */
	protected Class<?> getServiceClassFromReceiverIntent(Intent receiverIntent) throws ClassNotFoundException {
		String className = receiverIntent.getStringExtra(WakefulBroadcastAlarmManager.SERVICE_CLASS_KEY);
		// A missing extra is reported as ClassNotFoundException as well, so callers handle one
		// failure for both cases.
		if (className == null) {
			throw new ClassNotFoundException("no service class in " + receiverIntent);
		}
		return Class.forName(className);
	}
}
