/*
 * Key strings for an Event's eventData map; Event.Builder's addAdvertParam and addUserLatLonParam
 * write under ADVERT_ID and USER_LAT_LON.
 */
package com.mibedor.android.adwalk.data;

public class EventDataParamKeys {
	
	public static final String ADVERT_ID = "advert_id";
	public static final String AD_DELIVERY = "ad_delivery";
		public static final String AD_DELIVERY_PARAM_VALUE_PUSH = "push";
		public static final String AD_DELIVERY_PARAM_VALUE_SPINWIN = "spinwin";
	public static final String USER_LAT_LON = "latlon";
	public static final String PREVIOUS_SCAN_WAIT_TIME = "last_scan_wait_time";
    public static final String BLUETOOTH_ON = "bt_on";

}
