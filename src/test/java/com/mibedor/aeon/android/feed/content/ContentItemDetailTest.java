/*
 * Checks the deal detail screen: opening it from the feed, an unknown id, marking a favourite, the
 * share text, and the find-on-map button with a valid and an invalid product area. Before each
 * test the data update service is started and run, so the database holds the sample content.
 * open() starts the detail with a feedItemId extra, lets the click guard's interval pass, and
 * hands the screen to loaded(), which polls until a date view is filled. Tests that change content
 * do it through ContentDbService on a worker thread before opening the screen.
 */
package com.mibedor.aeon.android.feed.content;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.mibedor.Host;
import com.mibedor.TestAeonApp;
import com.mibedor.aeon.android.MainActivity;
import com.mibedor.aeon.android.R;
import com.mibedor.aeon.android.feed.FeedItem;
import com.mibedor.aeon.android.map3.FloorMapActivity3;
import com.mibedor.wander.DataUpdateService;
import com.mibedor.wander.content.ContentDbService;
import com.mibedor.wander.dao.Content;
import com.mibedor.wander.refdata.DataSyncer;
import com.mibedor.wander.store.WanderStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** U7 to U10: the deal detail opened from the feed, its favourite, share and find-on-map. */
@RunWith(RobolectricTestRunner.class)
public class ContentItemDetailTest {

    @Before
    public void contentFromTheStandIn() {
        // Starts the data update for the sample property and runs it on a worker thread until it
        // returns, so c1 to c5 are stored before each test.
        DataUpdateService.startService(Host.app(), 6363232625229824L, false);
        Host.runServices();
    }

    private static ContentItemDetailActivity open(String contentId) {
        ContentItemDetailActivity detail = Host.start(new Intent(Host.app(), ContentItemDetailActivity.class)
                .putExtra("feedItemId", contentId));
        Host.idle(1000); // clicks closer than the single-click interval to start-up are ignored
        // Content loads in the background, so the screen is returned only once its content is
        // shown.
        return loaded(detail);
    }

    /** The detail once its content is loaded (in the background) and shown: a date always is. */
    private static ContentItemDetailActivity loaded(final ContentItemDetailActivity detail) {
        Host.await("the detail's content", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The date may show in either view depending on the content's layout, so both are
                // checked; the header cannot serve, since it stays empty for an unknown id.
                return !text(detail, R.id.articleView_date).isEmpty() || !text(detail, R.id.articleView_textOnlyDate).isEmpty();
            }
        });
        return detail;
    }

    private static String text(Activity activity, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void tappingAFeedItemOpensItsDetailAndAnUnknownIdShowsNothing() {
        new WanderStore(Host.app()).setHasOnboarded(true);
        MainActivity main = Host.start(new Intent(Host.app(), MainActivity.class));
        final ListView list = (ListView) main.findViewById(R.id.feed_listView);
        Host.await("the feed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // More than three rows means the pull has filled the feed beyond the spin card.
                return list.getAdapter() != null && list.getAdapter().getCount() > 3;
            }
        });
        // Passes the single-click interval so the row click below is not ignored.
        Host.idle(1000);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof FeedItem && ((FeedItem) item).getData() instanceof Content
                    && "c1".equals(((Content) ((FeedItem) item).getData()).getContentId())) {
                // The click starts the detail for a result; the intent is taken here but started
                // later, so the order of the two loads is under the test's control.
                list.performItemClick(null, i, i);
            }
        }
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        // Opened first, the unknown id's load runs ahead of the deal's on the serial task queue.
        ContentItemDetailActivity unknown = Host.start(new Intent(Host.app(), ContentItemDetailActivity.class)
                .putExtra("feedItemId", "no-such-id"));
        ContentItemDetailActivity detail = loaded(Host.<ContentItemDetailActivity>start(opened));
        assertEquals("50% off milk", text(detail, R.id.articleView_header));
        assertEquals("All dairy this week.", text(detail, R.id.articleView_body));
        assertEquals("", text(unknown, R.id.articleView_header));
    }

    @Test
    public void favouritingPutsTheItemInFavouritesAndReturnsOk() throws Exception {
        ContentItemDetailActivity detail = open("c1");
        detail.findViewById(R.id.detail_view_favourite).performClick();
        // The activated state is set at once on the click, while the save runs in the background
        // and is polled below.
        assertTrue(detail.findViewById(R.id.detail_view_favourite).isActivated());
        Host.await("the favourite saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Host.offMainThread(new Callable<Integer>() {
                    @Override
                    public Integer call() throws Exception {
                        // The favourites query runs on a worker thread and reads the first page of
                        // up to 10 items; exactly one means c1 was saved.
                        return new ContentDbService(Host.app()).getFavoriteFeedItems(0, 10).getContents().size();
                    }
                }) == 1;
            }
        });
        detail.onBackPressed();
        // Leaving by back after a favourite returns RESULT_OK to the screen that opened the
        // detail.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }

    @Test
    public void shareOpensTheChooserWithThePrefixHeaderAndLink() {
        ContentItemDetailActivity detail = open("c1");
        detail.findViewById(R.id.detail_view_share).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the deal prefix, the header, a newline and the backend base followed
        // by /s/ and the content id.
        assertEquals("Check out this deal: 50% off milk\n" + TestAeonApp.BACKEND.base() + "/s/c1",
                send.getStringExtra(Intent.EXTRA_TEXT));

        // The store item c2 loses its header and both image URLs before its detail is opened.
        Host.offMainThread(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                Content store = new ContentDbService(Host.app()).getContentItem("c2");
                store.setContentHeader(null);
                store.setShortenedImageUrl(null);
                store.setImageUrl(null);
                new ContentDbService(Host.app()).updateContent(store);
                return null;
            }
        });
        ContentItemDetailActivity storeDetail = open("c2");
        storeDetail.findViewById(R.id.detail_view_share).performClick();
        send = shadowOf(storeDetail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // With no header the store share text is only its prefix, with no header and no link.
        assertEquals("Check out this store: ", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void findOpensTheMapOnTheProductAreaAndAnInvalidAreaComesBackAsADialog() {
        ContentItemDetailActivity detail = open("c3");
        detail.findViewById(R.id.detail_view_find).performClick();
        Intent map = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(FloorMapActivity3.class.getName(), map.getComponent().getClassName());
        // c3 carries product area 302, which the map intent passes on as its target.
        assertEquals(302L, map.getLongExtra(FloorMapActivity3.TARGET_PRODUCT_AREA_ID, 0));

        Host.offMainThread(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // Runs the reference data sync so the map's product areas are stored, then points
                // c1 at an area id that is not among them.
                new DataSyncer(Host.app(), true).runRefTimeCheckAndUpdate(true, null);
                Content deal = new ContentDbService(Host.app()).getContentItem("c1");
                deal.setTargetProductAreaId(999L); // no such product area
                new ContentDbService(Host.app()).updateContent(deal);
                return null;
            }
        });
        detail = open("c1");
        detail.findViewById(R.id.detail_view_find).performClick();
        map = shadowOf(detail).getNextStartedActivityForResult().intent;
        FloorMapActivity3 mapActivity = Host.start(map);
        // The map finishes at once with RESULT_CANCELED when it cannot find the target area.
        assertTrue(mapActivity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(mapActivity).getResultCode());
        // The map's result is handed back to the detail as the system would, which makes the
        // detail show its dialog.
        shadowOf(detail).receiveResult(map, shadowOf(mapActivity).getResultCode(), shadowOf(mapActivity).getResultIntent());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog's visible texts are read from its decor view, and the invalid-area message
        // must be among them.
        assertFalse(Host.visibleTexts(dialog.getWindow().getDecorView()).isEmpty());
        assertTrue(Host.visibleTexts(dialog.getWindow().getDecorView()).contains(detail.getString(R.string.map_invalid_area)));
    }
}
