/*
 * Robolectric tests for the product search on the main screen and for the floor map activity. The
 * tests drive the main activity, the map intent built by mapOf, shadow sensors and BLE scans. Map
 * tests first load reference data off the main thread through referenceData, then follow the map's
 * state through the pop-up message that awaitPopup reads. The @After method clears the update file
 * override set by findsWaitForProductsEndsWhenTheScreenCloses, so the next test does not inherit
 * it. The beacon test must feed its scans in a fixed order: first the section beacon, then the
 * beacon that starts the route, then the one at the target.
 */
package com.mibedor.aeon.android.map3;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mibedor.Host;
import com.mibedor.aeon.android.MainActivity;
import com.mibedor.aeon.android.R;
import com.mibedor.aeon.android.feed.FeedItem;
import com.mibedor.Ble;
import com.mibedor.TestAeonApp;
import com.mibedor.wander.dao.BeaconArea;
import com.mibedor.wander.dao.DaoManager;
import com.mibedor.wander.dao.Content;
import com.mibedor.wander.refdata.DataSyncer;
import com.mibedor.wander.store.WanderStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** U11 to U13: the product search, and the floor map with and without beacons. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    /**
     * Runs after each test and passes null for the update file that one test replaces with "0", so
     * that override does not reach the following tests.
     */
    @After
    public void referenceDataTime() {
        TestAeonApp.BACKEND.replaceFile("/content-bucket/update/6363232625229824", null);
    }

    /**
     * Runs a full reference-data check and update through DataSyncer off the main thread, so areas
     * and beacons are in the database before a map activity reads them. The callable's result is
     * discarded.
     */
    private static void referenceData() {
        Host.offMainThread(new Callable<Object>() {
            @Override
            public Object call() {
                new DataSyncer(Host.app(), true).runRefTimeCheckAndUpdate(true, null);
                return null;
            }
        });
    }

    /**
     * Builds the map's launch intent from the target area id and the product text that the pop-up
     * names. For example, mapOf(302, "shoes") is expected to make the pop-up read "shoes is in the
     * orange area".
     */
    private static Intent mapOf(long productAreaId, String product) {
        return new Intent(Host.app(), FloorMapActivity3.class)
                .putExtra(FloorMapActivity3.TARGET_PRODUCT_AREA_ID, productAreaId)
                .putExtra(FloorMapActivity3.TARGET_PRODUCT_STRING, product);
    }

    /**
     * Waits for a substring rather than an exact match, so the rest of the pop-up message does not
     * matter.
     */
    private static void awaitPopup(final FloorMapActivity3 map, final String text) {
        Host.await("the message " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) map.findViewById(R.id.floor_map_pop_up_msg)).getText().toString().contains(text);
            }
        });
    }

    @Test
    public void findTappedBeforeTheFirstSyncListsTheProductsOnceTheyArriveFiltersAndOpensTheMap() {
        // Onboarding is marked done before the main activity starts, as in the other tests that
        // open the main screen directly.
        new WanderStore(Host.app()).setHasOnboarded(true);
        MainActivity main = Host.start(new Intent(Host.app(), MainActivity.class));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // a tap, not a double tap, while the first sync runs
        main.findViewById(R.id.main_tab_find).performClick();
        // The product list is only awaited after the queued services run, since the sync that
        // fills it is started by the screen.
        Host.runServices();
        final ListView list = (ListView) main.findViewById(R.id.map_category_list);
        // Five entries are the categories the test data provides. A null adapter means the
        // products have not arrived yet, so the await keeps waiting.
        Host.await("the product list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 5;
            }
        });
        ((EditText) main.findViewById(R.id.map_category_enter_text)).setText("sho");
        Host.await("the filtered list", new Callable<Boolean>() { // filtered on the adapter's own thread
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        // Typing "sho" must leave one match, so item 0 has to be "shoes", the same product the map
        // tests open with area 302.
        assertEquals("shoes", list.getAdapter().getItem(0));
        final ListView feed = (ListView) main.findViewById(R.id.feed_listView);
        // Waits until at least one feed row is a FeedItem backed by Content, so the feed has
        // loaded before the list row is clicked. The adapter null check in the loop condition
        // covers a feed that is not set up yet.
        Host.await("the feed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; feed.getAdapter() != null && i < feed.getAdapter().getCount(); i++) {
                    Object row = feed.getAdapter().getItem(i);
                    if (row instanceof FeedItem && ((FeedItem) row).getData() instanceof Content) {
                        return true;
                    }
                }
                return false;
            }
        });
        // Clicking the only filtered row must start the floor map for a result, carrying 302 as
        // the target area for shoes.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent map = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(302L, map.getLongExtra(FloorMapActivity3.TARGET_PRODUCT_AREA_ID, 0));
    }

    @Test
    public void findsWaitForProductsEndsWhenTheScreenCloses() {
        TestAeonApp.BACKEND.replaceFile("/content-bucket/update/6363232625229824", "0"); // no reference data yet
        new WanderStore(Host.app()).setHasOnboarded(true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent(Host.app(), MainActivity.class)).setup();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        main.get().findViewById(R.id.main_tab_find).performClick();
        // A short idle lets the find tab begin its wait for products, which never arrive because
        // there is no reference data.
        Host.idle(100);
        // Destroying the screen must end that wait. The await passes only when no AsyncTask pool
        // thread is still active, so a wait left running makes the test time out.
        main.pause().stop().destroy();
        Host.await("the product list's wait ended", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0;
            }
        });
    }

    @Test
    public void withoutBleTheMapShowsTheTargetAndTurnsWithTheCompassWhileShown() {
        SensorManager sensors = (SensorManager) Host.app().getSystemService(Context.SENSOR_SERVICE);
        // Both an accelerometer and a magnetometer are registered before the map starts, because
        // the test expects the map to listen to both.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetometer);
        referenceData();

        ActivityController<FloorMapActivity3> controller = Robolectric.buildActivity(FloorMapActivity3.class, mapOf(302, "shoes")).setup();
        FloorMapActivity3 map = controller.get();
        awaitPopup(map, "shoes is in the orange area");
        // The target's zone overlay must be drawn even though no user position is known.
        assertTrue(((ViewGroup) map.findViewById(R.id.floor_view2_zone_overlay_parent)).getChildCount() > 0);
        assertTrue(shadowOf(sensors).hasListener(map, accelerometer));
        assertTrue(shadowOf(sensors).hasListener(map, magnetometer));

        // Pausing must unregister the map's sensor listeners. Only the accelerometer is checked
        // after the pause.
        controller.pause();
        assertFalse(shadowOf(sensors).hasListener(map, accelerometer));
    }

    @Test
    public void beaconsLocateTheUserRouteToTheTargetAndTellOfTheArrival() throws Exception {
        // The adapter returned here is the one the advertisements below are delivered through.
        BluetoothAdapter adapter = Ble.bleDevice();
        referenceData();
        // The beacon id joins the region with "__1__9" to match the 1, 9 advertisement heard
        // first, and places the beacon in area 202 only.
        Host.offMainThread(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // a beacon in a section only, with no zone
                return DaoManager.session(Host.app()).getBeaconAreaDao().insert(
                        new BeaconArea(null, null, Ble.REGION + "__1__9", 202L, false, true, "section"));
            }
        });
        FloorMapActivity3 map = Host.start(mapOf(302, "shoes"));
        awaitPopup(map, "Finding a path to shoes");
        Thread.sleep(2100); // beacons are heard from two seconds after the map is ready
        // Runs services once after the two-second wait, before the first advertisement is heard.
        Host.runServices();
        Ble.scanHearing(adapter, Ble.advertisement(Ble.REGION, 1, 9, -59));
        // Calls runServices on each poll until it returns a positive count, which the test takes
        // as the scan being handled. The idle after it gives the map time to react.
        Host.await("the section beacon's scan handled", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Host.runServices() > 0;
            }
        });
        Host.idle(1000);

        // A new scan hears the 1, 1 beacon. The test expects this to start the route: the pop-up
        // asks the user to head towards Fashion, and path overlays are added.
        Ble.nextScan();
        Ble.scanHearing(adapter, Ble.advertisement(Ble.REGION, 1, 1, -59));
        Host.await("the scan's results handled", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Host.runServices() > 0;
            }
        });
        awaitPopup(map, "Head towards Fashion");
        assertTrue(((ViewGroup) map.findViewById(R.id.floor_view2_path_overlay_parent)).getChildCount() > 0);

        // Hearing the 1, 2 beacon is expected to count as reaching the target, so the pop-up
        // switches to the arrival message.
        Ble.nextScan();
        Ble.scanHearing(adapter, Ble.advertisement(Ble.REGION, 1, 2, -59));
        Host.runServices();
        awaitPopup(map, "You've arrived, find shoes");
    }
}
