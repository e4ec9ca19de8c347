/*
 * Checks the SQL-backed event store end to end: events are logged under a type, read back per type
 * with their beacon and advert data, trimmed by timestamp for one type, and then emptied. Every
 * store call runs inside one callable handed to Host.offMainThread, so the store is used off the
 * main thread.
 */
package com.mibedor.android.adwalk.eventstore;

import com.mibedor.Host;
import com.mibedor.android.adwalk.data.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** B12's store: AdWalk events are kept in their own database, read by type and cleared by time. */
@RunWith(RobolectricTestRunner.class)
public class DbEventStoreTest {

    @Test
    public void eventsAreReadBackByTypeAndClearedUpToATime() {
        Host.offMainThread(new Callable<Object>() {
            @Override
            public Object call() {
                EventStore store = EventStoreFactory.createStore(Host.app(), EventStoreType.SQL_DB);
                store.logEvent(Event.builder("beacon_sensed").setTimestamp(100)
                        .setBeaconsDetected(Collections.singletonMap("u__1__1", 1.5f)).build(), Event.Type.BEACON);
                store.logEvent(Event.builder("beacon_sensed").setTimestamp(200).build(), Event.Type.BEACON);
                // This advert's timestamp, 150, equals the beacon cut-off used below, so it shows
                // that removal is limited to the type it is given.
                store.logEvent(Event.builder("wander_tapped_ad").addAdvertParam("p1").setTimestamp(150).build(), Event.Type.ADVERT);

                List<Event> beacons = store.getEvents(Event.Type.BEACON);
                assertEquals(2, beacons.size());
                // Index 0 is the first beacon logged, at timestamp 100, so the store returns
                // BEACON events in the order they were written.
                assertEquals(Float.valueOf(1.5f), beacons.get(0).getBeaconsDetected().get("u__1__1"));
                assertEquals("p1", store.getEvents(Event.Type.ADVERT).get(0).getEventDataValue("advert_id"));

                store.removeEvents(150, Event.Type.BEACON); // inclusive cut-off, this type only
                // Of the beacons at 100 and 200, only 100 is at or before 150, so one is left. The
                // ADVERT event stamped exactly 150 survives because its type is different.
                assertEquals(1, store.getNoOfEvents(Event.Type.BEACON));
                assertEquals(200, store.getEvents(Event.Type.BEACON).get(0).getCreationTimestamp());
                assertEquals(1, store.getNoOfEvents(Event.Type.ADVERT));

                // clearEvents takes no type and removes events of every type, which the ADVERT
                // count of 0 confirms.
                store.clearEvents();
                assertEquals(0, store.getNoOfEvents(Event.Type.ADVERT));
                return null;
            }
        });
    }
}
