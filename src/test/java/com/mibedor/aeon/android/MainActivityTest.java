/*
 * Covers three behaviours of the main screen: the toolbar spinner's dialog when another location
 * is chosen, Wander.init storing the mall identity and marking take-off on a BLE device, and a
 * session that starts on resume and is uploaded after pause. The session test goes from the
 * activity through the alarm it schedules on pause, the service that alarm starts and the
 * backend's record of POST requests.
 */
package com.mibedor.aeon.android;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.mibedor.Host;
import com.mibedor.TestAeonApp;
import com.mibedor.android.adwalk.AppDataPrefStore;
import com.mibedor.android.ui.TCCGSpinner;
import com.mibedor.wander.Wander;
import com.mibedor.wander.store.WanderStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** U14, B1 and B13 on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void anotherLocationInTheToolbarSpinnerShowsTheOnlyThisLocationDialog() {
        new WanderStore(Host.app()).setHasOnboarded(true);
        MainActivity main = Host.start(new Intent(Host.app(), MainActivity.class));
        // The spinner is found by scanning the toolbar's direct children; if none is a TCCGSpinner
        // it stays null and setSelection throws, and if several are, the last one wins.
        TCCGSpinner spinner = null;
        android.view.ViewGroup toolbar = (android.view.ViewGroup) main.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof TCCGSpinner) {
                spinner = (TCCGSpinner) toolbar.getChildAt(i);
            }
        }
        spinner.setSelection(0);
        Host.idle(100);
        // The first position raises no dialog: either none has been shown in this run or the
        // latest one is hidden.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null || !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        spinner.setSelection(1);
        Host.idle(100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog text is compared with the string resource rather than a literal, so it
        // follows the app's resources.
        assertEquals(main.getString(R.string.only_mid_valley_body), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void wanderInitStoresTheIdentityAndTakesOffTheBeaconPartOnABleDevice() {
        shadowOf(Host.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Wander.init(Host.app(), "Test mall", 11L, 22L, new double[]{1.5, 2.5});
        WanderStore store = new WanderStore(Host.app());
        assertEquals(11L, store.getOrganisationId());
        assertEquals(22L, store.getPropertyId());
        // After init the store must report schema version 8, read back alongside the two ids
        // passed in.
        assertEquals(8, store.getLastDbSchemaVersion());
        assertTrue(new AppDataPrefStore(Host.app()).hasTakenOff());
    }

    @Test
    public void aSessionStartsOnResumeAndIsUploadedAfterPause() throws Exception {
        new WanderStore(Host.app()).setHasOnboarded(true);
        // The backend lives for the whole run and keeps earlier tests' requests, so this test's
        // upload is the first entry at index before.
        final int before = TestAeonApp.BACKEND.received("POST /rest/pb/ap").size();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Host.runServices();
        // Pausing schedules the upload alarm; each alarm whose PendingIntent targets a service is
        // fired, and the services it starts are run below.
        main.pause();
        AlarmManager alarms = (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
        boolean sent = false;
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).isServiceIntent()) {
                alarm.operation.send();
                sent = true;
            }
        }
        assertTrue(sent);
        Host.runServices();
        // The upload runs on a background thread, so its arrival is polled while main looper time
        // moves on.
        Host.await("the session upload", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestAeonApp.BACKEND.received("POST /rest/pb/ap").size() > before;
            }
        });
        String session = TestAeonApp.BACKEND.received("POST /rest/pb/ap").get(before);
        // The body is the assertion message, so a failure prints what was actually sent.
        assertTrue(session, session.contains("\"propertyId\":6363232625229824") && session.contains("\"sessionEndTime\":"));
    }
}
