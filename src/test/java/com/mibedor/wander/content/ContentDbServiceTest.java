/*
 * Checks ContentDbService, the feed store, against the app database under Robolectric. Each
 * database test runs its body through Host.offMainThread, because DaoManager.session refuses to
 * open the database first on the main thread. The last test relies on that refusal. Items are
 * built by deal and then read back or toggled through the service.
 */
package com.mibedor.wander.content;

import com.mibedor.Host;
import com.mibedor.wander.dao.Content;
import com.mibedor.wander.dao.DaoManager;
import com.mibedor.wander.dao.PropertyConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** B20: the feed store creates its tables on first use, keeps content and toggles favourites. */
@RunWith(RobolectricTestRunner.class)
public class ContentDbServiceTest {

    /**
     * Builds a DEAL item from the given id, start and optional end, with fixed remaining values
     * that the first test reads back: ratio 0.5, product area 301, a one-segment JSON list,
     * category food, and 7 as its last argument.
     */
    private static Content deal(String id, long start, Long end) {
        return new Content(start, end, "header " + id, "body", "http://127.0.0.1/" + id + ".png", null, 0.5f, id,
                "DEAL", 0, 301L, "milk", 0, "feed", false, "[\"segment__a\"]", null, "food", 7L);
    }

    @Test
    public void aSavedContentIsReadBackWithItsFieldsAndPropertyConfig() {
        Content read = Host.offMainThread(new Callable<Content>() {
            @Override
            public Content call() throws Exception {
                ContentDbService service = new ContentDbService(Host.app());
                // The PropertyConfig keyed 7 matches the item's last constructor argument, so the
                // read item's getPropertyConfig finds it, with 60000 as its minimum notification
                // interval.
                DaoManager.session(Host.app()).getPropertyConfigDao().insert(new PropertyConfig(7L, 60000L, 9, 17));
                service.insertOrUpdate(deal("c1", 100, 200L));
                // Clearing the session's entity cache makes getContentItem read from the tables
                // instead of returning the instance just inserted.
                DaoManager.session(Host.app()).clear();
                return service.getContentItem("c1");
            }
        });
        assertEquals("header c1", read.getContentHeader());
        assertEquals(100, read.getStartTime());
        assertEquals(Long.valueOf(200), read.getEndTime());
        assertEquals(0.5f, read.getHeightToWidthRatio(), 0);
        assertEquals(Long.valueOf(301), read.getTargetProductAreaId());
        // The stored text ["segment__a"] comes back as a one-element list.
        assertEquals(Arrays.asList("segment__a"), read.getTargetSegments());
        assertEquals("food", read.getCategory());
        assertNotNull(read.getPropertyConfig());
        assertEquals(Long.valueOf(60000), read.getPropertyConfig().getMinNotificationShowInterval());
    }

    @Test
    public void favouritesToggleAndListNewestFirst() {
        Host.offMainThread(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                ContentDbService service = new ContentDbService(Host.app());
                service.insertOrUpdate(Arrays.asList(deal("a", 1, null), deal("b", 1, null)));
                // Favourite times 10 and 20 put b first when listed newest first; two items in a
                // page of 10 leave hasNoMoreItems true.
                service.changeFavouriteState("a", true, 10);
                service.changeFavouriteState("b", true, 20);
                ContentDbService.Response favourites = service.getFavoriteFeedItems(0, 10);
                assertEquals("b", favourites.getContents().get(0).getContentId());
                assertEquals("a", favourites.getContents().get(1).getContentId());
                assertTrue(favourites.hasNoMoreItems());

                // Unfavouriting b at time 30 leaves one favourite, resets b's timestamp to 0 and
                // keeps one favourite row, a's.
                service.changeFavouriteState("b", false, 30);
                assertEquals(1, service.getFavoriteFeedItems(0, 10).getContents().size());
                assertEquals(0, service.getContentItem("b").getFavoriteTimestamp());
                assertEquals(1, DaoManager.session(Host.app()).getUserFavoriteDao().count());

                // a favourite survives a content refresh from the server
                service.deleteNonFavouriteContentItems();
                // A fresh copy of a, as a server refresh would bring, gets its favourite time 10
                // back from the cached favourite rows.
                Content refreshed = deal("a", 1, null);
                service.populateFeedItemsWithCachedUserFavouriteTimes(Arrays.asList(refreshed));
                assertEquals(10, refreshed.getFavoriteTimestamp());
                return null;
            }
        });
    }

    /**
     * No session is open yet and this runs on the test's main thread, so DaoManager throws.
     */
    @Test(expected = DaoManager.DbMainThreadInitException.class)
    public void theDatabaseIsNotFirstOpenedOnTheMainThread() throws Exception {
        DaoManager.session(Host.app());
    }
}
