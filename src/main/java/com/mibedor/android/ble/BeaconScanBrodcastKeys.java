/*
 * Names the extras carried by the scan-complete broadcast.
 */
package com.mibedor.android.ble;

public class BeaconScanBrodcastKeys {
    public static final String BEACON_LIST_KEY = "BEACON_LIST_KEY";
    public static final String PREVIOUS_SCAN_WAIT_KEY = "PREVIOUS_SCAN_WAIT_KEY";
}
