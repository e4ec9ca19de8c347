/*
 * Holds one USER_PROPERTY_SEGMENT row, keyed by a string propertySegmentKey, and offers
 * generateKey to build such a string from a property id and a segment id.
 */
package com.mibedor.wander.dao;

/**
 * Entity mapped to table "USER_PROPERTY_SEGMENT".
 */
public class UserPropertySegment {

    private String propertySegmentKey;
    private Long propertyId;
    private String segment;
    /**
     * Primitive boolean; UserPropertySegmentDao stores it as 1 or 0.
     */
    private boolean subSegment;

    public UserPropertySegment() {
    }

    public UserPropertySegment(String propertySegmentKey) {
        this.propertySegmentKey = propertySegmentKey;
    }

    public UserPropertySegment(String propertySegmentKey, Long propertyId, String segment, boolean subSegment) {
        this.propertySegmentKey = propertySegmentKey;
        this.propertyId = propertyId;
        this.segment = segment;
        this.subSegment = subSegment;
    }

    public String getPropertySegmentKey() {
        return propertySegmentKey;
    }

    public void setPropertySegmentKey(String propertySegmentKey) {
        this.propertySegmentKey = propertySegmentKey;
    }

    public Long getPropertyId() {
        return propertyId;
    }

    public void setPropertyId(Long propertyId) {
        this.propertyId = propertyId;
    }

    public String getSegment() {
        return segment;
    }

    public void setSegment(String segment) {
        this.segment = segment;
    }

    public boolean getSubSegment() {
        return subSegment;
    }

    public void setSubSegment(boolean subSegment) {
        this.subSegment = subSegment;
    }

    /**
     * Joins the two values with "||", so 42 and "gold" give "42||gold"; a propertyId of 0 or less,
     * or a null segmentid, gives null instead. The "||" here is a Java string literal being
     * concatenated, not the SQL operator.
     */
    public static String generateKey(long propertyId, String segmentid) {
    	String key = null;
    	if(propertyId > 0 && segmentid != null) {
    		key = propertyId + "||" + segmentid;
    	}
		return key;
    }
}
