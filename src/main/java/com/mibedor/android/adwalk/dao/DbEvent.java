/*
 * Holds one stored AdWalk event: its type as a string, its creation time and the event serialised
 * to JSON. It converts between the domain Event and this row form in both directions.
 */
package com.mibedor.android.adwalk.dao;

import com.mibedor.android.adwalk.data.Event;
import com.mibedor.android.util.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * Entity mapped to table "DB_EVENT": an AdWalk event of one type, kept as JSON.
 */
public class DbEvent {

	/**
	 * The id stays null until the row is inserted. DbEventDao.updateKeyAfterInsert then sets it.
	 */
	private Long id;
	private String eventType;
	private long creationTimestamp;
	private String eventJson;

	public DbEvent() {
	}

	public DbEvent(Long id, String eventType, long creationTimestamp, String eventJson) {
		this.id = id;
		this.eventType = eventType;
		this.creationTimestamp = creationTimestamp;
		this.eventJson = eventJson;
	}

	/**
	 * If serialising fails, the error is printed and eventJson stays null. The EVENT_JSON column
	 * accepts null.
	 */
	public DbEvent(Event event, Event.Type type) {
		// The type is stored as Event.Type's string form, and rows are sorted by kind on that
		// value.
		this.eventType = type.toString();
		this.creationTimestamp = event.getCreationTimestamp();
		try {
			this.eventJson = JSON.SerializeAsString(event);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Events whose JSON cannot be read are left out.
	 */
	public static List<Event> toEvents(List<DbEvent> dbEvents) {
		// The output keeps the order of the input rows, but it can be shorter when some rows fail
		// to read.
		List<Event> events = new ArrayList<>();
		for (DbEvent dbEvent : dbEvents) {
			try {
				events.add(JSON.DeserializeAsObject(dbEvent.getEventJson(), Event.class));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return events;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public long getCreationTimestamp() {
		return creationTimestamp;
	}

	public void setCreationTimestamp(long creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}

	public String getEventJson() {
		return eventJson;
	}

	public void setEventJson(String eventJson) {
		this.eventJson = eventJson;
	}
}
