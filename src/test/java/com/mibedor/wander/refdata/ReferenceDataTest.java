/*
 * Starts MainActivity for an onboarded user and waits for the reference data update time, then
 * counts the stored rows and draws the map base from them. The second test runs the syncer first
 * on the main thread, where the database cannot be opened. It checks that nothing is recorded, so
 * that a run off the main thread downloads and saves the data.
 */
package com.mibedor.wander.refdata;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.mibedor.Host;
import com.mibedor.aeon.android.MainActivity;
import com.mibedor.aeon.android.map3.MapBaseGenerator;
import com.mibedor.aeon.android.map3.MapPrefStore;
import com.mibedor.wander.dao.DaoManager;
import com.mibedor.wander.dao.DaoSession;
import com.mibedor.wander.store.WanderStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** B6: the main screen's first load brings the reference data; the map's base is drawn from it. */
@RunWith(RobolectricTestRunner.class)
public class ReferenceDataTest {

    @Test
    public void theFirstLoadStoresTheReferenceDataAndTheMapBaseIsDrawnFromIt() throws Exception {
        new WanderStore(Host.app()).setHasOnboarded(true);
        Host.start(new Intent(Host.app(), MainActivity.class));
        // await polls every 20 ms, moving looper time on by 50 ms each round, and fails after 30
        // seconds.
        Host.await("the reference data", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return new WanderStore(Host.app()).getRefDataUpateTime() > 0;
            }
        });
        // Passing false lets this main-thread call open the database itself if no session is open
        // yet.
        DaoSession db = DaoManager.session(Host.app(), false);
        assertEquals(5, db.getAreaDao().count());
        assertEquals(3, db.getProductAreaDao().count());
        assertTrue(db.getBeaconAreaDao().count() >= 3);
        assertEquals(5, db.getPathPointDao().count());
        // The map's main image width stored from the reference data is 2000; the drawing checks
        // below scale from it.
        assertEquals(2000, new MapPrefStore(Host.app()).getPropertyMainImgWidth());

        final Bitmap[] base = new Bitmap[1];
        // The listener keeps the bitmap, and base[0] is read right after generate returns, so the
        // callback must have run by then.
        new MapBaseGenerator(Host.app(), new MapBaseGenerator.Listener() {
            @Override
            public void onMapBaseReady(Bitmap image) {
                base[0] = image;
            }
        }).generate();
        // scale turns drawing coordinates into bitmap pixels: a 1000-pixel-wide bitmap gives 0.5,
        // so point (1000, 1000) becomes pixel (500, 500) and the height must be 750 within 1.
        float scale = base[0].getWidth() / 2000f;
        assertEquals(1500 * scale, base[0].getHeight(), 1);
        // the floor, the corridor and each zone fill the places their paths give
        assertEquals(Color.parseColor("#EEEEEE"), base[0].getPixel((int) (1000 * scale), (int) (1000 * scale)));
        assertEquals(Color.parseColor("#FFFFFF"), base[0].getPixel((int) (1000 * scale), (int) (600 * scale)));
        assertEquals(Color.parseColor("#8BC34A"), base[0].getPixel((int) (350 * scale), (int) (300 * scale)));
        // Points 1790 and 1810 sit on either side of a zone's edge: green inside, floor grey
        // outside.
        assertEquals(Color.parseColor("#8BC34A"), base[0].getPixel((int) (1790 * scale), (int) (490 * scale)));
        assertEquals(Color.parseColor("#EEEEEE"), base[0].getPixel((int) (1810 * scale), (int) (490 * scale)));
        // This point must not take the zone green.
        assertTrue(base[0].getPixel((int) (650 * scale), (int) (300 * scale)) != Color.parseColor("#8BC34A"));
    }

    @Test
    public void dataThatCouldNotBeSavedIsDownloadedAgain() throws Exception {
        // run on the main thread, where the database may not be opened
        new DataSyncer(Host.app(), true).runRefTimeCheckAndUpdate(true, null);
        // The failed save leaves the update time at 0, so the next check downloads the data again.
        assertEquals(0, new WanderStore(Host.app()).getRefDataUpateTime());
        Host.offMainThread(new Callable<Object>() {
            @Override
            public Object call() {
                new DataSyncer(Host.app(), true).runRefTimeCheckAndUpdate(true, null);
                return null;
            }
        });
        // The off-main-thread run stores the same five areas as the first test.
        assertEquals(5, DaoManager.session(Host.app()).getAreaDao().count());
    }
}
