package com.mibedor.wander.content;

import com.mibedor.Host;
import com.mibedor.TestAeonApp;
import com.mibedor.wander.DataUpdateService;
import com.mibedor.wander.dao.Content;
import com.mibedor.wander.dao.DaoManager;
import com.mibedor.wander.segmentation.UserPropertySegmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** B3's rules: removed ids and dontShow segments, and the push advert file read on its own. */
@RunWith(RobolectricTestRunner.class)
public class ContentSyncTest {

    /**
     * One property id is used for the segment, the service run and the push advert file name.
     */
    private static final long PROPERTY_ID = 6363232625229824L;

    /**
     * Returns the stored item or null, clearing the session cache first so each lookup reads the
     * tables after the service's writes.
     */
    private static Content content(final String id) {
        return Host.offMainThread(new Callable<Content>() {
            @Override
            public Content call() throws Exception {
                DaoManager.session(Host.app()).clear();
                return new ContentDbService(Host.app()).getContentItem(id);
            }
        });
    }

    @Test
    public void aRunDropsRemovedFavouritesAndItemsTheUsersSegmentsExclude() {
        Host.offMainThread(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                ContentDbService service = new ContentDbService(Host.app());
                service.insertOrUpdate(new Content("c9"));
                service.insertOrUpdate(new Content("kept"));
                // Both items are favourites, so the checks below show that c9, which the server
                // reports removed, is dropped even as a favourite, while kept stays.
                service.changeFavouriteState("c9", true, 5);
                service.changeFavouriteState("kept", true, 6);
                // This segment is what keeps c5 out after the run.
                new UserPropertySegmentManager(Host.app()).addUserSegement(PROPERTY_ID, "segment__vegetarians", true);
                return null;
            }
        });
        // startService only queues the intent; runServices then runs each queued service on a
        // worker thread until none is left.
        DataUpdateService.startService(Host.app(), PROPERTY_ID, false);
        Host.runServices();
        assertNull("removed by the server", content("c9"));
        assertNotNull("a favourite stays", content("kept"));
        assertNull("not shown to vegetarians", content("c5"));
        assertNotNull(content("c1"));
    }

    @Test
    public void thePushAdvertFileIsReadFromItsUrlAndABadOrMissingFileChangesNothing() {
        final String base = TestAeonApp.BACKEND.base() + "/push_adverts/";
        Host.offMainThread(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                PushAdvertUpdater updater = new PushAdvertUpdater(Host.app());
                // The bad and missing files come first, and the count of 0 after them shows
                // neither stored anything.
                updater.updatePushAdverts(PROPERTY_ID, base + "bad.json.gzip");
                updater.updatePushAdverts(PROPERTY_ID, base + "missing.json.gzip");
                assertEquals(0, DaoManager.session(Host.app()).getContentDao().count());
                updater.updatePushAdverts(PROPERTY_ID, base + "property_" + PROPERTY_ID + ".json.gzip");
                return null;
            }
        });
        // Only the good file stores item p1 and exactly one beacon advert.
        assertEquals("Welcome to Groceries", content("p1").getContentHeader());
        assertEquals(1, Host.offMainThread(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                return DaoManager.session(Host.app()).getBeaconAdvertDao().count();
            }
        }).longValue());
    }
}
