/*
 * Tracks user activity in two ways. Named events go straight to Flurry with a standard set of
 * device parameters appended, while feed and segment interactions are accumulated into one
 * in-memory AppSessionData held in a static field. init has to run before events are logged,
 * because logging reads the static appName and context that init sets. startSession creates or
 * resumes the session and cancels any pending upload; endSession stamps the end time and schedules
 * UploadAppSessionDataService to send a JSON snapshot of the session. A startSession within the
 * ten-second window continues the same session, so brief pauses do not split it.
 */
package com.mibedor.wander.tracking;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.flurry.android.FlurryAgent;
import com.mibedor.aeonbig.R;
import com.mibedor.android.adwalk.AdWalkManager;
import com.mibedor.android.ble.BleNotSupportedException;
import com.mibedor.android.util.DateUtil;
import com.mibedor.android.util.DeviceIdentifierUtil;
import com.mibedor.android.util.JSON;
import com.mibedor.android.util.LocationUtil;
import com.mibedor.wander.data.AppSessionData;
import com.mibedor.wander.store.WanderStore;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class TrackingManager {

    /**
     * Window of 10 s (10000 ms) after endSession during which startSession continues the same
     * session instead of creating a new one.
     */
    private static final long MIN_TIME_BETWEEN_SESSIONS = TimeUnit.SECONDS.toMillis(10);
    /**
     * volatile so that a session replaced on one thread is seen by the other threads that record
     * into it.
     */
    private static volatile AppSessionData appSessionData;
    private static String appName;
    private static Context context;


    /**
     * Keeps the application context rather than the given one, so the static field does not hold
     * on to an activity.
     */
    public static void init(Context context, String appName) {
        FlurryAgent.init(context, context.getString(R.string.flurry_key));
        FlurryAgent.setUserId(DeviceIdentifierUtil.getAndroidDeviceId(context));
        FlurryAgent.setVersionName("1.10");

        TrackingManager.appName = appName;
        TrackingManager.context = context.getApplicationContext();
    }

    public static void startSession(Context context) {
        WanderStore store = new WanderStore(context);
        // Creates the first session of the process, tagged with the stored property id, a fresh id
        // from generateUuid and the selected categories.
        if (appSessionData == null) { //first execution?
            appSessionData = new AppSessionData(store.getPropertyId(), DeviceIdentifierUtil.generateUuid(context), store.getSelectedCategories());
        }

        // Example: a session that ended 4 s ago gives timeElapsed 4000, which is not above 10000,
        // so the same object is kept along with its counts. After 12 s it would be replaced by a
        // fresh session.
        if (appSessionData.getSessionEndTime() != null) {//has been a previous instance set
            long timeElapsed = DateUtil.getTimestampDiffFromCurrentTimeInMs(appSessionData.getSessionEndTime());
            //if the time since the last session end is greater than threshold, create new session
            if (timeElapsed > MIN_TIME_BETWEEN_SESSIONS) {
                appSessionData = new AppSessionData(store.getPropertyId(), DeviceIdentifierUtil.generateUuid(context), store.getSelectedCategories());
            }
        }

        //set the start time
        if (appSessionData.getSessionStartTimeMs() == null) {
            appSessionData.setSessionStartTimeMs(DateUtil.getTimeInMs());
        }

        FlurryAgent.onStartSession(context);
        // Cancels the upload that endSession scheduled, so a continued session is not uploaded
        // part-way; it is sent after its next endSession instead.
        cancelUploadService(context);
    }

    /**
     * Before the first startSession there is no session data to close, but the Flurry session is
     * still ended.
     */
    public static void endSession(Context context) {
        if (appSessionData != null) {
            appSessionData.setSessionEndTime(DateUtil.getTimeInMs());
            // Default parameters are stored in the session metadata, so the upload carries the
            // device state as it was at session end.
            appSessionData.setSessionMetaData(appendDefaultParams(context, appSessionData.getSessionMetaData()));
            // Cancelling first matters: scheduleUploadService requests its PendingIntent without
            // FLAG_UPDATE_CURRENT, and an existing matching one would keep its old extras, which
            // hold an older snapshot.
            cancelUploadService(context);
            // The delay is 10000 - 100 = 9900 ms.
            scheduleUploadService(context, appSessionData, MIN_TIME_BETWEEN_SESSIONS - 100L);
        }

        FlurryAgent.onEndSession(context);
    }

    /**
     * Each segment method does nothing until startSession has created a session. The counting
     * itself is done by AppSessionData.incrementCount on the matching collection of the current
     * session.
     */
    public static void onFavSeg(final Collection<String> segmentIds) {
        if (appSessionData != null) {
            AppSessionData.incrementCount(appSessionData.getSegFaved(), segmentIds);
        }
    }

    public static void onShareSeg(Collection<String> segmentIds) {
        if (appSessionData != null) {
            AppSessionData.incrementCount(appSessionData.getSegShared(), segmentIds);
        }
    }

    public static void onSearchSeg(Collection<String> segmentIds) {
        if (appSessionData != null) {
            AppSessionData.incrementCount(appSessionData.getSegSearched(), segmentIds);
        }
    }

    public static void onTapInFeedSeg(Collection<String> segmentIds) {
        if (appSessionData != null) {
            AppSessionData.incrementCount(appSessionData.getSegTappedInFeed(), segmentIds);
        }
    }

    public static void onSegPushTapped(Collection<String> segmentIds) {
        if (appSessionData != null) {
            AppSessionData.incrementCount(appSessionData.getSegPushTapped(), segmentIds);
        }
    }

    /**
     * The tap is recorded into the session only when a session exists, but the Flurry event is
     * logged either way; the other feed-item methods below that log an event behave the same.
     */
    public static void onFeedItemTapped(@NonNull String contentId) {
        if (appSessionData != null) appSessionData.addFeedItemTapped(contentId, DateUtil.getTimeInMs());
        TrackingManager.logEvent(TrackerEvent.FEED_CONTENT_TAPPED);
    }

    /**
     * Recorded into the session only; no event is logged.
     */
    public static void onFeedItemSeem(@NonNull String contentId) {
        if (appSessionData != null) appSessionData.addFeedItemSeen(contentId, DateUtil.getTimeInMs());
    }

    public static void onFeedItemShared(@NonNull String contentId) {
        if (appSessionData != null) appSessionData.addFeedItemShared(contentId, DateUtil.getTimeInMs());
        TrackingManager.logEvent(TrackerEvent.CONTENT_DETAIL_SHARE_TAPPED);
    }

    public static void onFeedItemFavourited(@NonNull String contentId, boolean isFavourited) {
        // Only favouriting is recorded in the session, while both favouriting and unfavouriting
        // are logged, with FAV_ON carrying "true" or "false".
        if (appSessionData != null && isFavourited) appSessionData.addFeedItemFavourited(contentId, DateUtil.getTimeInMs());
        TrackingManager.logEvent(TrackerEvent.CONTENT_DETAIL_FAV_TAPPED, getEventParams(TrackerEventParam.FAV_ON, Boolean.toString(isFavourited)));
    }

    public static void onFeedItemFindClicked(@NonNull String contentId) {
        if (appSessionData != null) appSessionData.addFeedItemFindClicked(contentId, DateUtil.getTimeInMs());
        TrackingManager.logEvent(TrackerEvent.CONTENT_DETAIL_FIND_TAPPED);
    }

    /**
     * Every other logEvent overload ends here, and this is the only overload that calls
     * FlurryAgent. The default parameters are written into the given map, so a caller's map is
     * changed in place.
     */
    public static void logEvent(@NonNull String eventName, Map<String, String> params, boolean isTimedEvent) {
        FlurryAgent.logEvent(eventName, appendDefaultParams(context, params), isTimedEvent);
    }

    public static void logEvent(@NonNull String eventName, Map<String, String> params) {
        logEvent(eventName, appendDefaultParams(context, params), false);
    }

    public static void logEvent(@NonNull String eventName) {
        logEvent(eventName, null);
    }

    public static void logEvent(@NonNull TrackerEvent event) {
        logEvent(event, null);
    }

    public static void logEvent(@NonNull TrackerEvent event, Map<String, String> params) {
        logEvent(event.toString(), params, false);
    }

    public static void logEvent(@NonNull TrackerEvent event, Map<String, String> params, boolean isTimedEvent) {
        logEvent(event.toString(), params, isTimedEvent);
    }

    public static void logEvent(@NonNull TrackerEvent event, boolean isTimedEvent) {
        logEvent(event.toString(), null, isTimedEvent);
    }

    public static void endTimedEvent(@NonNull TrackerEvent eventName) {
        endTimedEvent(eventName.toString());
    }

    public static void endTimedEvent(@NonNull String eventName) {
        FlurryAgent.endTimedEvent(eventName);
    }

    /**
     * Builds a new one-entry map keyed by the constant's name. The map is mutable, so logging can
     * add the default parameters to it.
     */
    public static Map<String, String> getEventParams(@NonNull TrackerEventParam param, String value) {
        Map<String, String> eventParams = new HashMap<String, String>();
        eventParams.put(param.toString(), value);
        return eventParams;
    }

    /**
     * A null map is replaced with a new HashMap; otherwise the given map is filled and returned,
     * and existing entries under the same keys are overwritten.
     */
    private static Map<String, String> appendDefaultParams(Context context, Map<String, String> params) {

        if (params == null) {
            params = new HashMap<String, String>();
        }

        params.put(TrackerEventParam.APP_NAME.toString(), appName);
        params.put(TrackerEventParam.LOCATION_ON.toString(), Boolean.toString(LocationUtil.isLocationEnabled(context)));
        params.put(TrackerEventParam.GPS_LOCATION_ON.toString(), Boolean.toString(LocationUtil.isGPSLocationEnabled(context)));
        try {
            // BLE_ON is added only when the device has BLE, so events from devices without BLE
            // have no BLE_ON key. A BleNotSupportedException skips the rest of this block, which
            // leaves BLE_ON out and possibly BLE_AVAILABLE too.
            if (AdWalkManager.doesDeviceHaveBle(context)) {
                params.put(TrackerEventParam.BLE_AVAILABLE.toString(), Boolean.toString(true));
                params.put(TrackerEventParam.BLE_ON.toString(), Boolean.toString(AdWalkManager.isBleEnabled(context)));
            } else {
                params.put(TrackerEventParam.BLE_AVAILABLE.toString(), Boolean.toString(false));
            }
        } catch (BleNotSupportedException e) {
            //shouldn't reach here
        }


        // SDK_INT is the platform API level as a number string, not the release name.
        params.put(TrackerEventParam.OS_VERSION.toString(), Integer.toString(Build.VERSION.SDK_INT));
        return params;
    }

    /**
     * The intent has no extras, yet it still matches the alarm set by scheduleUploadService,
     * because PendingIntent matching ignores extras; only the component and request code 0 must
     * agree. Cancelling the PendingIntent itself, not just the alarm, makes the next getService
     * build a fresh one.
     */
    private static void cancelUploadService(Context context) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent serviceIntent = new Intent(context, UploadAppSessionDataService.class);
        PendingIntent alarmIntent = PendingIntent.getService(context, 0, serviceIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        if (alarmIntent != null) {
            alarmIntent.cancel();
            alarmMgr.cancel(alarmIntent);
        }
    }

    /**
     * The session is serialized to JSON at this point, so the alarm carries a snapshot taken at
     * endSession and later changes to the live object are not in it. ELAPSED_REALTIME_WAKEUP
     * counts from boot and wakes the device, so wall-clock changes do not affect the delay. If
     * serialization throws IOException, no upload is scheduled.
     */
    private static void scheduleUploadService(Context context, final AppSessionData appData, long timeLapse) {
        if (appData != null) {
            try {
                final AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                PendingIntent alarmIntent = PendingIntent.getService(context, 0,
                        UploadAppSessionDataService.getIntent(context, JSON.SerializeAsString(appData)), 0);
                alarmMgr.set(
                        AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + timeLapse,
                        alarmIntent);
            } catch (IOException ex) {
            }
        }
    }

}
