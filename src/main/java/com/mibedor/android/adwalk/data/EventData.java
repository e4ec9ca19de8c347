/*
 * Bundles a list of Event objects with device details, a timezone offset and three scan wait
 * values, as a plain bean with no logic of its own. The string constants are keys for the
 * deviceInfo map. Fields start as null or zero until their setters run.
 */
package com.mibedor.android.adwalk.data;

import java.util.List;
import java.util.Map;

public class EventData {

    //Keys for deviceInfoMap
    public static final String UDID = "udid";
    public static final String FEECHA_UUID = "f_uuid";
    public static final String OS_VERSION = "os_version";
    public static final String OS = "os";
    public static final String APP_ID = "app_id";
    public static final String BLE_ENABLED_DEVICE = "ble_enabled_device";

    /**
     * Keyed by the constants above; values are plain strings, so any number or flag must be stored
     * as text.
     */
    private Map<String, String> deviceInfo;
    private List<Event> events;
    /**
     * An int of milliseconds reaches about 24.8 days, so any timezone offset fits.
     */
    private int timezoneOffsetInMs;
    private long firstScanWait;
    private long longScanWait;
    private long shortScanWait;

    public long getLongScanWait() {
        return longScanWait;
    }

    public void setLongScanWait(long longScanWait) {
        this.longScanWait = longScanWait;
    }

    public long getShortScanWait() {
        return shortScanWait;
    }

    public void setShortScanWait(long shortScanWait) {
        this.shortScanWait = shortScanWait;
    }

    public long getFirstScanWait() {
        return firstScanWait;
    }

    public void setFirstScanWait(long firstScanWait) {
        this.firstScanWait = firstScanWait;
    }

    public Map<String, String> getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(Map<String, String> deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public List<Event> getEvents() {
        return events;
    }

    public void setEvents(List<Event> events) {
        this.events = events;
    }

    public int getTimezoneOffsetInMs() {
        return timezoneOffsetInMs;
    }

    public void setTimezoneOffsetInMs(int timezoneOffsetInMs) {
        this.timezoneOffsetInMs = timezoneOffsetInMs;
    }
}
