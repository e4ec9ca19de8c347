/*
 * Exercises DataUpdateService, the hourly refresh. The main screen and boot set one repeating
 * alarm, and firing it starts the service. A single run fills the database and WanderStore with
 * content, beacon-advert links, categories and scan configuration. A second run brings segments,
 * and time-based push adverts are gated by a minimum interval. Each run goes through runUpdate,
 * and results are read back through db() and the shared WanderStore.
 */
package com.mibedor.wander;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.mibedor.Host;
import com.mibedor.aeon.android.MainActivity;
import com.mibedor.android.adwalk.AdWalkManager;
import com.mibedor.wander.content.PushAdvertManagerImpl;
import com.mibedor.wander.dao.BeaconAdvert;
import com.mibedor.wander.dao.Content;
import com.mibedor.wander.dao.DaoManager;
import com.mibedor.wander.dao.DaoSession;
import com.mibedor.wander.dao.UserPropertySegment;
import com.mibedor.wander.receivers.BootReceiver;
import com.mibedor.wander.store.WanderStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B2 to B5 and B7: the hourly refresh and what one run of DataUpdateService brings. */
@RunWith(RobolectricTestRunner.class)
public class DataUpdateServiceTest {

    /**
     * The property id passed to every update run. Push adverts are attempted for the same id.
     */
    private static final long PROPERTY_ID = 6363232625229824L;

    /**
     * JUnit builds a new instance for each test, so each test gets its own WanderStore wrapper.
     */
    private final WanderStore store = new WanderStore(Host.app());

    private static void runUpdate() {
        DataUpdateService.startService(Host.app(), PROPERTY_ID, false);
        // Host.runServices reports how many services it ran. Exactly one run means only the update
        // started.
        assertEquals(1, Host.runServices());
    }

    private static DaoSession db() throws Exception {
        return DaoManager.session(Host.app(), false);
    }

    @Test
    public void mainScreenAndBootSetTheHourlyAlarmOnceAndItStartsTheUpdate() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE));
        store.setHasOnboarded(true);
        Host.start(new Intent(Host.app(), MainActivity.class));
        Host.runServices(); // the first pull the feed asked for
        // The main screen is opened twice and a boot broadcast comes in between, giving three
        // chances to schedule the refresh.
        new BootReceiver().onReceive(Host.app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.start(new Intent(Host.app(), MainActivity.class));
        List<ShadowAlarmManager.ScheduledAlarm> refreshAlarms = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm scheduled : alarms.getScheduledAlarms()) {
            // Only alarms whose saved intent targets DataUpdateAlarmReceiver are counted, because
            // other features schedule alarms of their own.
            if (DataUpdateAlarmReceiver.class.getName().equals(shadowOf(scheduled.operation).getSavedIntent().getComponent().getClassName())) {
                refreshAlarms.add(scheduled);
            }
        }
        // A single refresh alarm after three scheduling attempts shows that repeat calls do not
        // stack alarms.
        assertEquals(1, refreshAlarms.size());
        ShadowAlarmManager.ScheduledAlarm alarm = refreshAlarms.get(0);
        // The repeat interval is 60 * 60 * 1000 = 3,600,000 ms, one hour.
        assertEquals(60 * 60 * 1000, alarm.interval);

        // Sending the PendingIntent and idling runs the receiver, which must start
        // DataUpdateService.
        alarm.operation.send(Host.app(), 0, null, null, null, null, null);
        Host.idle(0);
        Intent started = shadowOf(Host.app()).getNextStartedService();
        assertEquals(DataUpdateService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aRunStoresTheContentPushAdvertsCategoriesAndScanConfiguration() throws Exception {
        runUpdate();
        List<String> ids = new ArrayList<>();
        for (Content content : db().getContentDao().loadAll()) {
            ids.add(content.getContentId());
        }
        // The ids are compared as sets, so only which content was stored matters, not the order it
        // was loaded in.
        assertEquals(new HashSet<>(Arrays.asList("c1", "c2", "c3", "c4", "c5", "p1", "p2")), new HashSet<>(ids));
        // p2 must come back with its property config attached.
        assertNotNull("the property config is joined", db().getContentDao().load("p2").getPropertyConfig());

        List<BeaconAdvert> links = db().getBeaconAdvertDao().loadAll();
        // Of the stored content, only p1 is linked to a beacon, through a full id in the form
        // uuid__major__minor.
        assertEquals(1, links.size());
        assertEquals("p1", links.get(0).getContentId());
        assertEquals("f7826da6-4fa2-4e98-8024-bc5b71e0893e__1__1", links.get(0).getBeaconFullId());

        // Here the list order is compared, unlike the content ids above.
        assertEquals(Arrays.asList("FOOD", "FASHION"), store.getKnownContentCategories());
        assertTrue(store.getHasFeedItems());
        assertEquals(new HashSet<>(Arrays.asList("f7826da6-4fa2-4e98-8024-bc5b71e0893e")),
                store.getOrCreateDefaultConfiguration().getBeaconRegionUuids());
    }

    @Test
    public void theSecondRunBringsTheMainSegments() throws Exception {
        runUpdate();
        // A first run brings no segments.
        assertTrue(db().getUserPropertySegmentDao().loadAll().isEmpty());
        // With the last segmentation update time set to 1 instead of the unsaved 0, the next run
        // fetches segments.
        store.setLastSegmentationUpdateTime(1);
        runUpdate();
        List<UserPropertySegment> segments = db().getUserPropertySegmentDao().loadAll();
        assertEquals(1, segments.size());
        assertEquals("segment__members", segments.get(0).getSegment());
    }

    @Test
    public void aTimeBasedPushIsShownOnceAndTheIntervalHoldsTheNextBack() throws Exception {
        NotificationManager notifications = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        store.setUserOptedInForDeals(true);
        runUpdate();
        // With the user opted in for deals, one run posts one notification. It is for p2, while p1
        // keeps a shown timestamp of 0.
        assertEquals(1, shadowOf(notifications).size());
        assertTrue(db().getContentDao().load("p2").getPushTimestampShown() > 0);
        assertEquals(0, db().getContentDao().load("p1").getPushTimestampShown());

        Content p2 = db().getContentDao().load("p2");
        // p2's shown timestamp is set back to 0 so another attempt could mark it again. The run
        // just recorded when the last push was shown.
        p2.setPushTimestampShown(0);
        db().getContentDao().update(p2);
        PushAdvertManagerImpl pushAdverts = new PushAdvertManagerImpl(Host.app());
        pushAdverts.attemptToShowTimeBasedAdvert(PROPERTY_ID, null);
        assertEquals("held back by the minimum interval", 0, db().getContentDao().load("p2").getPushTimestampShown());

        // The last push is moved 301,000 ms (301 s) into the past, which the test treats as past
        // the minimum interval, so the same attempt now shows p2.
        store.setLastPushAdvertShownTimestamp(System.currentTimeMillis() - 301000);
        pushAdverts.attemptToShowTimeBasedAdvert(PROPERTY_ID, null);
        assertTrue(db().getContentDao().load("p2").getPushTimestampShown() > 0);
    }
}
