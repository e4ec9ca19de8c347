/*
 * Pins down rules the background jobs depend on. Preference stores read unsaved keys as false, 0,
 * null or empty, and values saved through one instance read back through a new one. Wakeful alarms
 * are identified by receiver, service and key. Firing an alarm starts the service it was scheduled
 * with.
 */
package com.mibedor.android.util;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.mibedor.Host;
import com.mibedor.android.adwalk.AdWalkAlarmReceiver;
import com.mibedor.android.adwalk.EventsSyncService;
import com.mibedor.android.ble.BeaconPrefStore;
import com.mibedor.aeon.android.spinwin.PrizeType;
import com.mibedor.aeon.android.spinwin.SpinWinPrefStore;
import com.mibedor.aeon.android.spinwin.SpinWinResult;
import com.mibedor.wander.store.WanderStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules the jobs rest on: the preference stores' defaults and round trips, and wakeful alarms kept apart by key. */
@RunWith(RobolectricTestRunner.class)
public class StoreAndAlarmRulesTest {

    @Test
    public void keysNeverSavedReadAsZeroFalseOrNullAndValuesRoundTrip() {
        WanderStore store = new WanderStore(Host.app());
        // A fresh store has nothing saved, so each getter shows its default. The known categories
        // come back as null, not as an empty list.
        assertFalse(store.hasOnboarded());
        assertEquals(0, store.getLastSegmentationUpdateTime());
        assertNull(store.getKnownContentCategories());
        assertTrue(new BeaconPrefStore(Host.app()).getBeaconRegisteredRegions().isEmpty());

        store.setHasOnboarded(true);
        store.setLastSegmentationUpdateTime(1234);
        // New WanderStore instances are used here, so the values must have reached the preferences
        // and not only the first instance.
        assertTrue(new WanderStore(Host.app()).hasOnboarded());
        assertEquals(1234, new WanderStore(Host.app()).getLastSegmentationUpdateTime());

        SpinWinPrefStore spinWin = new SpinWinPrefStore(Host.app());
        spinWin.setGameResult(new SpinWinResult(PrizeType.VOUCHER, "FOCUS_POINT", "at the counter"));
        // saved as JSON text, read back as the object (the store's own cache aside)
        SpinWinResult read = new BasePrefStore(Host.app(), SpinWinPrefStore.class.getName()) {
        }.getObject("grk", SpinWinResult.class);
        // The result is read through a bare BasePrefStore opened on the file named after
        // SpinWinPrefStore, under key "grk". This shows what was actually persisted and
        // deserialized.
        assertEquals(PrizeType.VOUCHER, read.getPrizeType());
        assertEquals("FOCUS_POINT", read.getPrizeId());
    }

    @Test
    public void wakefulAlarmsWithDifferentKeysStayApartAndCarryTheirService() throws Exception {
        // The alarms are set one minute into the future.
        long at = DateUtil.getTimeInMs() + 60000;
        WakefulBroadcastAlarmManager.resetAlarm(Host.app(), at, AdWalkAlarmReceiver.class, EventsSyncService.class, "BEACON_EVENT_SYNC_KEY");
        WakefulBroadcastAlarmManager.resetAlarm(Host.app(), at, AdWalkAlarmReceiver.class, EventsSyncService.class, "ADVERT_EVENT_SYNC_KEY");
        // Resetting the ADVERT key with a time 1000 ms later replaces that alarm and does not add
        // one. That is why the count is 2 and not 3.
        WakefulBroadcastAlarmManager.resetAlarm(Host.app(), at + 1000, AdWalkAlarmReceiver.class, EventsSyncService.class, "ADVERT_EVENT_SYNC_KEY");
        AlarmManager alarms = (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        assertTrue(WakefulBroadcastAlarmManager.isAlarmSet(Host.app(), AdWalkAlarmReceiver.class, EventsSyncService.class, "BEACON_EVENT_SYNC_KEY"));
        // The overload without a key finds nothing, because every alarm here was set with a key
        // and the key is part of how an alarm is matched.
        assertFalse(WakefulBroadcastAlarmManager.isAlarmSet(Host.app(), AdWalkAlarmReceiver.class, EventsSyncService.class));

        // Firing the next alarm's PendingIntent and idling lets AdWalkAlarmReceiver run. It starts
        // the EventsSyncService class that was passed to resetAlarm.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        Host.idle(0);
        Intent started = shadowOf(Host.app()).getNextStartedService();
        assertEquals(EventsSyncService.class.getName(), started.getComponent().getClassName());
    }
}
