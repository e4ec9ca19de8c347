/*
 * BeaconAdvert is one BEACON_ADVERT row linking a beacon to a piece of content and an optional
 * property, identified by a string key.
 */
package com.mibedor.wander.dao;

public class BeaconAdvert {
	private String beaconAdvertKey;
	private String beaconFullId;
	private String contentId;
	private Long propertyId;

	public BeaconAdvert() {
	}

	public BeaconAdvert(String beaconAdvertKey) {
		this.beaconAdvertKey = beaconAdvertKey;
	}

	public BeaconAdvert(String beaconAdvertKey, String beaconFullId,
			String contentId, Long propertyId) {
		this.beaconAdvertKey = beaconAdvertKey;
		this.beaconFullId = beaconFullId;
		this.contentId = contentId;
		this.propertyId = propertyId;
	}

	public String getBeaconAdvertKey() {
		return this.beaconAdvertKey;
	}

	public void setBeaconAdvertKey(String beaconAdvertKey) {
		this.beaconAdvertKey = beaconAdvertKey;
	}

	public String getBeaconFullId() {
		return this.beaconFullId;
	}

	public void setBeaconFullId(String beaconFullId) {
		this.beaconFullId = beaconFullId;
	}

	public String getContentId() {
		return this.contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public Long getPropertyId() {
		return this.propertyId;
	}

	public void setPropertyId(Long propertyId) {
		this.propertyId = propertyId;
	}

	/**
	 * Joins the two ids with an underscore, so ("B1", "C9") gives "B1_C9" and a null part becomes
	 * "null"; no constructor calls it, so callers must set the key themselves.
	 */
	public static String generateKey(String beaconFullId, String contentId) {
		return beaconFullId + "_" + contentId;
	}

}
