/*
 * Selects which event store backend EventStoreFactory creates.
 */
package com.mibedor.android.adwalk.eventstore;

public enum EventStoreType {
	FILE, SQL_DB;
}
