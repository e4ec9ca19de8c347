/*
 * Keeps a recurring alarm that starts the data update service, and on each alarm starts that
 * service for the property id held in the store. The alarm is created only when none is already
 * registered for this receiver and service pair.
 */
package com.mibedor.wander;

import android.content.Context;
import android.content.Intent;

import com.mibedor.android.util.BaseWakefulAlarmReceiver;
import com.mibedor.android.util.DateUtil;
import com.mibedor.android.util.WakefulBroadcastAlarmManager;
import com.mibedor.wander.store.WanderStore;

import java.util.concurrent.TimeUnit;

public class DataUpdateAlarmReceiver extends BaseWakefulAlarmReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		WanderStore wanderStore = new WanderStore(context);
		// Passes false for the user-triggered flag, so an alarm-driven run sends no local
		// broadcast when its content step ends.
		DataUpdateService.startService(context, wanderStore.getPropertyId(), false);

	}

	public static void setAlarmIfNotSet(Context context) {
		if (!WakefulBroadcastAlarmManager.isAlarmSet(context, DataUpdateAlarmReceiver.class, DataUpdateService.class)) {
			// The first alarm fires 5 minutes from now (1000 * 60 * 5 = 300,000 ms).
			long softExpireInMs = 1000 * 60 * 5;
			// After the first alarm, it repeats every hour (3,600,000 ms).
			long hardExpireInMs = 1000 * 60 * 60;
			long now = DateUtil.getTimeInMs();

			// This call only schedules the alarm if there is no existing alarm
			WakefulBroadcastAlarmManager.setRecurringAlarm(context, now + softExpireInMs, hardExpireInMs, DataUpdateAlarmReceiver.class, DataUpdateService.class);
		}
	}

}
