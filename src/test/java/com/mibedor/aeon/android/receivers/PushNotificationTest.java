/*
 * Robolectric test of a push advert from delivery to tap. Starting DataUpdateService and running
 * services is expected to post a notification, whose RemoteViews are inflated so the test can
 * check its texts. The test then waits for the effects of the shown broadcast: the refresh flag is
 * set, and item p2's start time has moved to about the pull time. Finally it sends the content
 * intent and checks the detail activity that this starts.
 */
package com.mibedor.aeon.android.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.mibedor.Host;
import com.mibedor.aeon.android.feed.content.ContentItemDetailActivity;
import com.mibedor.wander.DataUpdateService;
import com.mibedor.wander.content.ContentDbService;
import com.mibedor.wander.store.WanderStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** U17 and B11: a push advert's notification is shown with its texts, moves it up the feed, and its tap opens it. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @Test
    public void aShownPushMovesUpTheFeedAndItsTapOpensTheDetail() throws Exception {
        final WanderStore store = new WanderStore(Host.app());
        store.setUserOptedInForDeals(true);
        DataUpdateService.startService(Host.app(), 6363232625229824L, false);
        Host.runServices();
        // Taken after the services ran, so a start time set to "now" by the shown broadcast may
        // fall slightly earlier. The bound below allows one second for that.
        final long pulledAt = System.currentTimeMillis();

        NotificationManager manager = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // Applying the RemoteViews to a FrameLayout builds the view the user would see, so
        // visibleTexts can read the texts it shows.
        View shown = notification.contentView.apply(Host.app(), new FrameLayout(Host.app()));
        assertTrue(Host.visibleTexts(shown).contains("Happy hour"));
        assertTrue(Host.visibleTexts(shown).contains("AEON Big"));

        // the shown broadcast: the item's start becomes now, and the feed is told to reload
        Host.await("the shown push moved up", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The refresh flag and p2's start time are polled together, and both must hold in
                // the same poll. The database read runs off the main thread.
                return store.getShouldRefreshList() && Host.offMainThread(new Callable<Long>() {
                    @Override
                    public Long call() throws Exception {
                        return new ContentDbService(Host.app()).getContentItem("p2").getStartTime();
                    }
                }) >= pulledAt - 1000;
            }
        });

        // Sending the content PendingIntent plays the user's tap on the notification.
        notification.contentIntent.send();
        Host.idle(100);
        Intent opened = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(ContentItemDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("p2", opened.getStringExtra("feedItemId"));
        assertTrue(opened.getBooleanExtra("onpadtap", false));
        // NEW_TASK is required because the detail activity is started from outside an activity.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
