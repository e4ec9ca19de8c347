/*
 * Checks how beacon scanning is started and restarted. A geofence enter transition records the
 * region entry and starts BeaconScanService, whose run begins periodic scanning. Boot and power
 * events restart scanning only after a scan has begun. A quick scan stores its own timing and is
 * ended by its stopper alarm twenty minutes later. Started services are counted through the app's
 * shadow.
 */
package com.mibedor.wander.beacon;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;
import com.mibedor.Ble;
import com.mibedor.Host;
import com.mibedor.aeon.android.MainActivity;
import com.mibedor.android.ble.BeaconPrefStore;
import com.mibedor.android.ble.BeaconScanService;
import com.mibedor.android.ble.receivers.BeaconQuickScanStopperReceiver;
import com.mibedor.android.ble.receivers.OnBootCompleteReceiver;
import com.mibedor.android.ble.receivers.PowerConnectionReceiver;
import com.mibedor.wander.store.WanderStore;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B8's quick scan, B15 and B16: entering the property's geofence starts scanning; boot and power restart a scan that was running. */
@RunWith(RobolectricTestRunner.class)
public class RegionAndRestartTest {

    /** Runs the scan service the app just started; its run sets the periodic scan's alarm. */
    private static void runStartedScanService() {
        List<Intent> started = shadowOf(Host.app()).getAllStartedServices();
        // Exactly one started service is required, and it must be BeaconScanService, before it is
        // run.
        assertEquals(1, started.size());
        assertEquals(BeaconScanService.class.getName(), started.get(0).getComponent().getClassName());
        Host.runService(started.get(0));
    }

    @Test
    public void enteringThePropertyGeofenceStartsPeriodicScanning() throws Exception {
        Ble.bleDevice();
        WanderStore store = new WanderStore(Host.app());
        store.setHasOnboarded(true);
        store.setUserOptedInForDeals(true);
        Host.start(new Intent(Host.app(), MainActivity.class)); // adds the property geofence
        // Services started while the main screen opened are cleared, so runStartedScanService sees
        // only the one started by the transition.
        shadowOf(Host.app()).clearStartedServices();

        // The assertion needs the enter transition to be delivered for the app's geofence.
        assertTrue(LocationServices.GeofencingApi.deliverTransition(Host.app(), Geofence.GEOFENCE_TRANSITION_ENTER));
        Host.idle(0);
        // The entry is recorded as a non-zero region enter timestamp.
        assertTrue(store.getBeaconRegionEnterTimestamp() > 0);
        runStartedScanService();
        assertTrue(BeaconScanService.isPeriodicScanInProgress(Host.app()));
    }

    @Test
    public void bootAndPowerRestartAPeriodicScanThatWasRunningOnly() throws Exception {
        Ble.bleDevice();
        new OnBootCompleteReceiver().onReceive(Host.app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Before any region transition, boot starts nothing.
        assertEquals("no scan was running", 0, shadowOf(Host.app()).getAllStartedServices().size());

        BeaconManager.onBeaconRegionTransition(Host.app(), true);
        // The region enter transition starts one service, the scan.
        assertEquals(1, shadowOf(Host.app()).getAllStartedServices().size());
        new PowerConnectionReceiver().onReceive(Host.app(), new Intent(Intent.ACTION_POWER_CONNECTED));
        new OnBootCompleteReceiver().onReceive(Host.app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        List<Intent> started = shadowOf(Host.app()).getAllStartedServices();
        // Power and boot each start one more, giving three in all, and the latest is
        // BeaconScanService again.
        assertEquals(3, started.size());
        assertEquals(BeaconScanService.class.getName(), started.get(2).getComponent().getClassName());
    }

    @Test
    public void aQuickScanRunsWithItsOwnTimingAndItsStopperEndsIt() throws Exception {
        Ble.bleDevice();
        // The quick scan uses a 500 ms wait and a 4000 ms duration. The first is stored in the
        // scan configuration and the second is sent as an extra to the started service.
        BeaconManager.startQuickScanMode(Host.app(), 500L, 4000L);
        BeaconPrefStore store = new BeaconPrefStore(Host.app());
        assertTrue(store.isQuickScan());
        assertEquals(500, store.getOrCreateDefaultScanConfiguration().getShortScanWaitTime());
        assertEquals(4000, shadowOf(Host.app()).getAllStartedServices().get(0).getLongExtra("SCAN_DURATION_KEY", 0));

        // its stopper fires twenty minutes later
        AlarmManager alarms = (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
        boolean stopped = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (BeaconQuickScanStopperReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                // The trigger time is on the elapsed-realtime clock. Subtracting now should give
                // 1,200,000 ms, within 1000 ms.
                assertEquals(20 * 60 * 1000, alarm.triggerAtTime - android.os.SystemClock.elapsedRealtime(), 1000);
                alarm.operation.send();
                stopped = true;
            }
        }
        assertTrue(stopped);
        // Idling lets the stopper receiver run. It clears the quick-scan flag and stops the
        // periodic scan.
        Host.idle(0);
        assertFalse(store.isQuickScan());
        assertFalse(BeaconScanService.isPeriodicScanInProgress(Host.app()));
    }
}
