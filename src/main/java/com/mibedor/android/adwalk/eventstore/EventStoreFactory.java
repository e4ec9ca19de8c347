/*
 * Builds the event store for a requested type: a file-backed store for FILE, and a database-backed
 * store for SQL_DB, which the default case also returns.
 */
package com.mibedor.android.adwalk.eventstore;

import android.content.Context;

public class EventStoreFactory {

	public static EventStore createStore(Context context, EventStoreType storeType){
		EventStore eventStore;
		switch (storeType) {
		case FILE:
			eventStore = new FileEventStore(context);
			break;
		case SQL_DB:
			eventStore = new DbEventStore(context);
			break;
		default:
			eventStore = new DbEventStore(context);
			break;
		}
		return eventStore;
	}
}
