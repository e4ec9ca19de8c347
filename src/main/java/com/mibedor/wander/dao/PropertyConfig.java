/*
 * Holds one PROPERTY_CONFIG row as a plain mutable object that PropertyConfigDao fills from a
 * cursor and binds back into statements. The key is a primitive long, while the three other values
 * use wrapper types so that null can stand for a NULL column.
 */
package com.mibedor.wander.dao;

/**
 * Entity mapped to table "PROPERTY_CONFIG".
 */
public class PropertyConfig {

    private long propertyId;
    /**
     * Null when the column is NULL; PropertyConfigDao then leaves its statement parameter unbound.
     */
    private Long minNotificationShowInterval;
    private Integer timeBasedNotifStartHourId;
    private Integer timeBasedNotifEndHourId;

    /**
     * Leaves propertyId at 0 and the three nullable fields null until setters run.
     */
    public PropertyConfig() {
    }

    public PropertyConfig(long propertyId) {
        this.propertyId = propertyId;
    }

    /**
     * Argument order matches the column order 0 to 3 that PropertyConfigDao.readEntity passes in.
     */
    public PropertyConfig(long propertyId, Long minNotificationShowInterval, Integer timeBasedNotifStartHourId, Integer timeBasedNotifEndHourId) {
        this.propertyId = propertyId;
        this.minNotificationShowInterval = minNotificationShowInterval;
        this.timeBasedNotifStartHourId = timeBasedNotifStartHourId;
        this.timeBasedNotifEndHourId = timeBasedNotifEndHourId;
    }

    public long getPropertyId() {
        return propertyId;
    }

    public void setPropertyId(long propertyId) {
        this.propertyId = propertyId;
    }

    public Long getMinNotificationShowInterval() {
        return minNotificationShowInterval;
    }

    public void setMinNotificationShowInterval(Long minNotificationShowInterval) {
        this.minNotificationShowInterval = minNotificationShowInterval;
    }

    public Integer getTimeBasedNotifStartHourId() {
        return timeBasedNotifStartHourId;
    }

    public void setTimeBasedNotifStartHourId(Integer timeBasedNotifStartHourId) {
        this.timeBasedNotifStartHourId = timeBasedNotifStartHourId;
    }

    public Integer getTimeBasedNotifEndHourId() {
        return timeBasedNotifEndHourId;
    }

    public void setTimeBasedNotifEndHourId(Integer timeBasedNotifEndHourId) {
        this.timeBasedNotifEndHourId = timeBasedNotifEndHourId;
    }
}
