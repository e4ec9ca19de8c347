/*
 * Holds one PUSH_META_DATA row: a string content id as key and a long timestamp, read and written
 * by PushMetaDataDao.
 */
package com.mibedor.wander.dao;

/**
 * Entity mapped to table "PUSH_META_DATA".
 */
public class PushMetaData {

    private String contentId;
    /**
     * Primitive, so it is 0 until set and always has a value for the NOT NULL column.
     */
    private long pushShownTimestamp;

    public PushMetaData() {
    }

    public PushMetaData(String contentId) {
        this.contentId = contentId;
    }

    public PushMetaData(String contentId, long pushShownTimestamp) {
        this.contentId = contentId;
        this.pushShownTimestamp = pushShownTimestamp;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public long getPushShownTimestamp() {
        return pushShownTimestamp;
    }

    public void setPushShownTimestamp(long pushShownTimestamp) {
        this.pushShownTimestamp = pushShownTimestamp;
    }
}
