/*
 * Runs on the IntentService worker thread each time an event sync alarm fires. It reads the stored
 * beacon and advert events and sends each non-empty kind in its own request. Each request gets its
 * own callback, so the stored events of a kind are cleared only when that kind's own request
 * succeeds. Every request carries the same device information and scan settings from the AdWalk
 * configuration. The wakeful intent is completed at the end, so the wake lock taken by the alarm's
 * receiver is released.
 */
package com.mibedor.android.adwalk;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.mibedor.android.adwalk.data.Configuration;
import com.mibedor.android.adwalk.data.Event;
import com.mibedor.android.adwalk.data.EventData;
import com.mibedor.android.adwalk.serviceinitiators.EventServiceInitiator;
import com.mibedor.android.ble.BeaconScanner;
import com.mibedor.android.comms.Envelope;
import com.mibedor.android.comms.HttpSimpleCallbackHandler;
import com.mibedor.android.util.DateUtil;
import com.mibedor.android.util.DeviceIdentifierUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Started by AdWalkAlarmReceiver when an event sync alarm fires. The alarm does not say which
 * kind it was set for, so both the beacon and the advert events are sent; the events of a kind
 * are cleared up to the sync's start once the server has taken them.
 */
public class EventsSyncService extends IntentService {

	public EventsSyncService() {
		super(EventsSyncService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AdWalkManager adWalkManager = AdWalkManager.instance(this);
		// The time is taken before the events are read, so events recorded after this point
		// survive the later clear.
		long syncStartTime = DateUtil.getTimeInMs();
		List<Event> beaconEvents = adWalkManager.getBeaconEvents();
		// A kind with no stored events sends no request.
		if (!beaconEvents.isEmpty()) {
			new EventServiceInitiator(true, new ClearOnSuccess(syncStartTime, Event.Type.BEACON))
					.sendBeaconEvents(this, getEventData(beaconEvents));
		}
		List<Event> advertEvents = adWalkManager.getAdvertEvents();
		if (!advertEvents.isEmpty()) {
			new EventServiceInitiator(true, new ClearOnSuccess(syncStartTime, Event.Type.ADVERT))
					.sendAdvertEvents(this, getEventData(advertEvents));
		}
		// IntentService can hand over a null intent when the service is restarted, and such an
		// intent carries no wake lock to release.
		if (intent != null) {
			WakefulBroadcastReceiver.completeWakefulIntent(intent);
		}
	}

	private EventData getEventData(List<Event> events) {
		Map<String, String> deviceInfo = new HashMap<String, String>();
		deviceInfo.put(EventData.UDID, DeviceIdentifierUtil.generateUuid(this));
		deviceInfo.put(EventData.FEECHA_UUID, AdWalkManager.getFeechaUuid(this));
		// The OS version is sent as the SDK level, for example "23".
		deviceInfo.put(EventData.OS_VERSION, String.valueOf(Build.VERSION.SDK_INT));
		deviceInfo.put(EventData.OS, "android");
		deviceInfo.put(EventData.APP_ID, getPackageName());
		// The BLE support is sent as "true" or "false".
		deviceInfo.put(EventData.BLE_ENABLED_DEVICE, String.valueOf(BeaconScanner.doesDeviceHaveBle(this)));

		Configuration configuration = AdWalkManager.instance(this).getConfiguration();
		EventData eventData = new EventData();
		eventData.setDeviceInfo(deviceInfo);
		eventData.setEvents(events);
		// getRawOffset leaves out daylight saving, so during summer time the offset sent differs
		// from the clock's actual offset.
		eventData.setTimezoneOffsetInMs(TimeZone.getDefault().getRawOffset());
		eventData.setLongScanWait(configuration.getLongScanWaitTime());
		eventData.setShortScanWait(configuration.getShortScanWaitTime());
		return eventData;
	}

	/**
	 * Holds the sync's start time and the event kind, so a success clears only that kind, and only
	 * up to that time.
	 */
	private class ClearOnSuccess implements HttpSimpleCallbackHandler {
		private final long syncStartTime;
		private final Event.Type type;

		ClearOnSuccess(long syncStartTime, Event.Type type) {
			this.syncStartTime = syncStartTime;
			this.type = type;
		}

		@Override
		public void onSuccess(Envelope responseData, Map<String, String> handlerContext) {
			AdWalkManager.instance(EventsSyncService.this).clearEvents(syncStartTime, type);
		}

		@Override
		public void onFailure(int statusCode, String responseFailureString, Map<String, String> handlerContext, Throwable t) {
		}
	}
}
