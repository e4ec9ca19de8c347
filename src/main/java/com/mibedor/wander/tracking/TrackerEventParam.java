/*
 * Names the parameter keys attached to tracked events; each constant's name is used as the key
 * string.
 */
package com.mibedor.wander.tracking;

public enum TrackerEventParam {

    OS_VERSION,
    BLE_ON,
    BLE_AVAILABLE,
    LOCATION_ON,
    GPS_LOCATION_ON,
    APP_NAME,
    CHOICE,
    OPT_IN_DEALS,
    SPIN_WIN_GAME_STATE,
    SPIN_WIN_RESULT_PRIZE_TYPE,
    FAV_ON,
    PRODUCT_SEARCH_ID,
    PRODUCT_SEARCH_STRING
}
