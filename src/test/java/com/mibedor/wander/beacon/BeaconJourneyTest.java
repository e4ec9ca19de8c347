/*
 * Drives a BLE device through the beacon journey. Reference data and one DataUpdateService run
 * provide the scan configuration that starts periodic scanning. Hearing the sample beacon brings
 * the day's Spin & Win notification first and its push advert on the next scan. Fired AdWalk
 * alarms upload the beacon and advert events, and the store ends up empty afterwards. A second
 * test covers a scanned beacon without an id, and a third covers the daily cap that stops scanning
 * and schedules a restart. Progress is awaited by pumping Host.runServices until a condition
 * holds.
 */
package com.mibedor.wander.beacon;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.mibedor.Ble;
import com.mibedor.Host;
import com.mibedor.TestAeonApp;
import android.widget.FrameLayout;

import com.mibedor.android.adwalk.AdWalkAlarmReceiver;
import com.mibedor.android.ble.BeaconScanBrodcastKeys;
import com.mibedor.android.ble.BeaconScanService;
import com.mibedor.android.ble.data.BeaconView;
import com.mibedor.android.util.WakefulBroadcastAlarmManager;
import com.mibedor.android.adwalk.data.Event;
import com.mibedor.android.adwalk.eventstore.EventStore;
import com.mibedor.android.adwalk.eventstore.EventStoreFactory;
import com.mibedor.android.adwalk.eventstore.EventStoreType;
import com.mibedor.wander.DataUpdateService;
import com.mibedor.wander.refdata.DataSyncer;
import com.mibedor.wander.store.WanderStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * B8 to B10, B12 and U16 end to end: the scan configuration starts periodic scanning, the
 * sample's beacon is heard (the day's Spin &amp; Win notification first, then its push advert),
 * and the AdWalk events are uploaded and cleared; B9's daily cap.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconJourneyTest {

    static List<String> texts(Notification notification) {
        // Inflates the notification's custom content view into a throwaway FrameLayout and
        // collects its visible texts. Checks therefore match what the user would read.
        return Host.visibleTexts(notification.contentView.apply(Host.app(), new FrameLayout(Host.app())));
    }

    /** A BLE device with the reference data, and the content and scan configuration, which start periodic scanning. */
    private static BluetoothAdapter scanningDevice() {
        BluetoothAdapter adapter = Ble.bleDevice();
        Host.offMainThread(new Callable<Object>() {
            @Override
            public Object call() {
                // Reference data is synced first inside Host.offMainThread. The update run that
                // follows uses the same property id as the DataUpdateService tests.
                new DataSyncer(Host.app(), true).runRefTimeCheckAndUpdate(true, null);
                return null;
            }
        });
        DataUpdateService.startService(Host.app(), 6363232625229824L, false);
        Host.runServices();
        return adapter;
    }

    @Test
    public void theSampleBeaconEndsInItsPushAdvertAndUploadedEvents() throws Exception {
        BluetoothAdapter adapter = scanningDevice();
        new WanderStore(Host.app()).setUserOptedInForDeals(true);

        // The second advertisement carries a different UUID with major and minor 9. Only the
        // REGION beacon with 1/1 is checked later.
        Ble.scanHearing(adapter, Ble.advertisement(Ble.REGION, 1, 1, -59), Ble.advertisement("00000000-0000-0000-0000-000000000001", 9, 9, -59));
        Host.await("the beacon's data processed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends once a pump actually runs a service, which means the scan result
                // was handed on for processing.
                return Host.runServices() > 0;
            }
        });

        // U16: near a known beacon, an opted-in user first gets the day's Spin & Win notification
        final NotificationManager notifications = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification posted must read as Spin & Win for the day.
        assertEquals(Arrays.asList("AEON Big", "Spin & Win today at the mall!"), texts(shadowOf(notifications).getAllNotifications().get(0)));

        // past the minimum interval between notifications, the next periodic scan hears it again:
        // now its push advert
        new WanderStore(Host.app()).setLastPushAdvertShownTimestamp(System.currentTimeMillis() - 301000);
        // Ble.nextScan moves to the next periodic scan window before the beacon is heard again.
        Ble.nextScan();
        Ble.scanHearing(adapter, Ble.advertisement(Ble.REGION, 1, 1, -59));
        Host.await("the beacon's push advert", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Host.runServices();
                // The wait ends at two notifications, the Spin & Win one plus the push advert.
                return shadowOf(notifications).size() == 2;
            }
        });
        boolean pushShown = false;
        // Notification order is not assumed. Any notification showing the Groceries text counts.
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            pushShown |= texts(notification).contains("Welcome to Groceries");
        }
        assertTrue(pushShown);

        AlarmManager alarms = (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
        int syncs = 0;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Only alarms aimed at AdWalkAlarmReceiver are fired, and two are expected.
            if (AdWalkAlarmReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                alarm.operation.send();
                syncs++;
            }
        }
        assertEquals(2, syncs);
        // Idling lets the fired receivers start their sync services, and runServices runs them.
        Host.idle(0);
        Host.runServices();
        List<String> beaconEvents = TestAeonApp.BACKEND.received("POST /rest/pb/b");
        List<String> advertEvents = TestAeonApp.BACKEND.received("POST /rest/pb/a");
        // The last POST to each endpoint is checked. The beacon upload must name REGION__1__1, and
        // the advert upload must carry advert_id p1.
        assertTrue(beaconEvents.get(beaconEvents.size() - 1).contains(Ble.REGION + "__1__1"));
        assertTrue(advertEvents.get(advertEvents.size() - 1).contains("\"advert_id\":\"p1\""));
        // Both counts are read from the SQL store, off the main thread. Their sum must be 0 once
        // the uploads are done.
        assertEquals("sent events are cleared", 0, Host.offMainThread(new Callable<Long>() {
            @Override
            public Long call() {
                EventStore store = EventStoreFactory.createStore(Host.app(), EventStoreType.SQL_DB);
                return store.getNoOfEvents(Event.Type.BEACON) + store.getNoOfEvents(Event.Type.ADVERT);
            }
        }).longValue());
    }

    @Test
    public void aScannedBeaconWithoutAnIdIsTakenAsUnknown() {
        scanningDevice();
        // The first view has a null id and the second has the REGION id, and both carry the same
        // other values.
        ArrayList<BeaconView> views = new ArrayList<>(Arrays.asList(new BeaconView(null, 1, 1, null, 1, -60, 1.0f, -59),
                new BeaconView(Ble.REGION, 1, 1, null, 1, -60, 1.0f, -59)));
        // The broadcast is limited to the app's own package and carries the views under the list
        // key used by the scan.
        Host.app().sendBroadcast(new Intent("com.mibedor.android.ble.BEACON_SENSING_INTENT").setPackage(Host.app().getPackageName())
                .putParcelableArrayListExtra(BeaconScanBrodcastKeys.BEACON_LIST_KEY, views));
        Host.await("the scan's data processed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Host.runServices() > 0;
            }
        });
        // A count of 1 from two views means the view with the null id was not counted as a
        // successful detection.
        assertEquals(1, new WanderStore(Host.app()).getBeaconDetectedSuccessCount());
    }

    @Test
    public void theDailyCapStopsScanningAndSetsTheRestartAlarm() throws Exception {
        BluetoothAdapter adapter = scanningDevice();
        WanderStore store = new WanderStore(Host.app());
        // The reset time is set one hour ahead, so the counter is not reset during the test.
        store.setResetBeaconScanCountTimestamp(System.currentTimeMillis() + 3600000L);
        // Starting at 179, one more heard beacon reaches 180, the count that triggers the cap.
        store.setBeaconDetectedSuccessCount(179);

        Ble.scanHearing(adapter, Ble.advertisement(Ble.REGION, 1, 1, -59));
        Host.await("the 180th scan counted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Host.runServices();
                return new WanderStore(Host.app()).getBeaconDetectedSuccessCount() == 180;
            }
        });
        assertTrue(store.getAllowedStartScanTime() > System.currentTimeMillis());
        // Reaching 180 moves the allowed start time into the future, but scanning continues until
        // the next scan.
        assertTrue(BeaconScanService.isPeriodicScanInProgress(Host.app()));

        Ble.nextScan();
        Ble.scanHearing(adapter, Ble.advertisement(Ble.REGION, 1, 1, -59));
        Host.await("scanning stopped at the cap", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Host.runServices();
                return !BeaconScanService.isPeriodicScanInProgress(Host.app());
            }
        });
        // Once the cap stops scanning, the region enter timestamp is cleared and an alarm for
        // RestartScanReceiver is set.
        assertEquals(0, store.getBeaconRegionEnterTimestamp());
        assertTrue(WakefulBroadcastAlarmManager.isAlarmSet(Host.app(), RestartScanReceiver.class, RestartScanReceiver.class));
    }
}
