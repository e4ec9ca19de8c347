/*
 * String constants usable as an Event's name, the value given to Event.builder or setEventName.
 */
package com.mibedor.android.adwalk.data;

public class EventNames {
	public static final String BEACON_SENSED = "beacon_sensed";
	public static final String WANDER_ADWALK = "wander_adwalk_ad";

	
    public static final String WANDER_RECEIVE_PUSH_AD = "wander_receive_push_ad";
    public static final String WANDER_TAPPED_PUSH_AD = "wander_tapped_ad";
		
	}
