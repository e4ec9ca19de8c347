/*
 * Schedules RTC_WAKEUP alarms whose PendingIntent broadcasts to a receiver class and carries the
 * service class name as an extra, and lets callers test, replace or cancel them. Every method
 * builds its PendingIntent through getPendingIntent, so an alarm's identity is the receiver class
 * plus an action: the key when one is given, otherwise the service class name. Request code 0 is
 * shared by all alarms.
 */
package com.mibedor.android.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Wall-clock (RTC_WAKEUP) alarms that broadcast to a receiver, carrying the name of the class
 * the receiver starts. An alarm is told apart by its receiver, its service and its key, so
 * alarms with different keys are set, reset and cancelled independently.
 */
public class WakefulBroadcastAlarmManager {

	static final String SERVICE_CLASS_KEY = "com.mibedor.android.util.SERVICE_CLASS";

	public static boolean isAlarmSet(Context context, Class<?> receiverClass, Class<?> serviceClass) {
		return isAlarmSet(context, receiverClass, serviceClass, null);
	}

	public static boolean isAlarmSet(Context context, Class<?> receiverClass, Class<?> serviceClass, String intentKey) {
		// FLAG_NO_CREATE returns null instead of making a PendingIntent, so this reports whether a
		// matching PendingIntent is still live; cancelAlarm is what clears it.
		return getPendingIntent(context, receiverClass, serviceClass, intentKey, PendingIntent.FLAG_NO_CREATE) != null;
	}

	public static void resetAlarm(Context context, long triggerAtMs, Class<?> receiverClass, Class<?> serviceClass) {
		resetAlarm(context, triggerAtMs, receiverClass, serviceClass, null);
	}

	public static void resetAlarm(Context context, long triggerAtMs, Class<?> receiverClass, Class<?> serviceClass, String intentKey) {
		// Cancelling first also cancels the old PendingIntent, so the one passed to set is created
		// fresh with the current extra.
		cancelAlarm(context, receiverClass, serviceClass, intentKey);
		alarmManager(context).set(AlarmManager.RTC_WAKEUP, triggerAtMs,
				getPendingIntent(context, receiverClass, serviceClass, intentKey, PendingIntent.FLAG_UPDATE_CURRENT));
	}

	public static void setRecurringAlarm(Context context, long firstTriggerAtMs, long intervalMs, Class<?> receiverClass, Class<?> serviceClass) {
		// The key is always null here, so a recurring alarm has the same identity as the keyless
		// one-shot alarm for the same receiver and service, and each replaces the other.
		alarmManager(context).setRepeating(AlarmManager.RTC_WAKEUP, firstTriggerAtMs, intervalMs,
				getPendingIntent(context, receiverClass, serviceClass, null, PendingIntent.FLAG_UPDATE_CURRENT));
	}

	public static void cancelAlarm(Context context, Class<?> receiverClass, Class<?> serviceClass) {
		cancelAlarm(context, receiverClass, serviceClass, null);
	}

	private static void cancelAlarm(Context context, Class<?> receiverClass, Class<?> serviceClass, String intentKey) {
		PendingIntent pendingIntent = getPendingIntent(context, receiverClass, serviceClass, intentKey, PendingIntent.FLAG_NO_CREATE);
		if (pendingIntent != null) {
			alarmManager(context).cancel(pendingIntent);
			pendingIntent.cancel();
		}
	}

	private static PendingIntent getPendingIntent(Context context, Class<?> receiverClass, Class<?> serviceClass, String intentKey, int flags) {
		Intent intent = new Intent(context, receiverClass);
		// The action, unlike an extra, makes the PendingIntent distinct.
		intent.setAction(intentKey != null ? intentKey : serviceClass.getName());
		intent.putExtra(SERVICE_CLASS_KEY, serviceClass.getName());
		return PendingIntent.getBroadcast(context, 0, intent, flags);
	}

	private static AlarmManager alarmManager(Context context) {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}
}
