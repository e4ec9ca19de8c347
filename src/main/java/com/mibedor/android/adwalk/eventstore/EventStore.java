/*
 * Defines per-type event storage: append, read, count, prune by timestamp and clear everything.
 * The Android context is kept for subclasses that need files, preferences or a database.
 */
package com.mibedor.android.adwalk.eventstore;

import android.content.Context;

import com.mibedor.android.adwalk.data.Event;

import java.util.List;

public abstract class EventStore {

	protected Context context;

	public EventStore(Context context) {
		this.context = context;
	}

	public abstract List<Event> getEvents(Event.Type eventType);

	public abstract void logEvent(Event event, Event.Type eventType);

	public abstract void removeEvents(long beforeTimestamp, Event.Type eventType);

	public abstract void clearEvents();

	public abstract long getNoOfEvents(Event.Type eventType);

}
