/*
 * Three fixed event categories; like any Java enum, compared by identity.
 */
package com.mibedor.android.adwalk.data;

public enum EventCategory {
	BEACON_EVENT,
	AD_EVENT,
	USER_EVENT
}
