/*
 * Carries one content item as received in JSON, with unknown properties ignored, and converts it
 * to the database Content entity. toContentItems maps a list through toContent. The isPush flag
 * sets the Content's pushType to push or feed. toContent copies every field except beaconFullIds
 * and creationTimestamp.
 */
package com.mibedor.wander.content;

import com.mibedor.wander.dao.Content;
import com.mibedor.wander.dao.PushType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ContentView {
	private long propertyId;
	/**
	 * Once copied into Content, getFeedItemsByType treats the item as live while StartTime is at
	 * or before now and EndTime is after it.
	 */
	private long startTime;
	private long endTime;
	private String imageUrl;
	private float heightToWidthRatio;
	private String contentId;
	private String contentHeader;
	private String contentBody;
	private String contentType;
	/**
	 * Boxed, so an absent JSON value stays null rather than 0.
	 */
	private Long targetProductAreaId;
	private String targetProductString;
	/**
	 * Passed to Content through setTargetSegments.
	 */
	private List<String> targetSegment;
	private Set<String> beaconFullIds;
	private long creationTimestamp;
	private boolean timeBasedPush;
	private String shortenedImageUrl;
	private List<String> dontShowSegments;
	private String category;

	public String getShortenedImageUrl() {
		return shortenedImageUrl;
	}

	public void setShortenedImageUrl(String shortenedImageUrl) {
		this.shortenedImageUrl = shortenedImageUrl;
	}

	public List<String> getDontShowSegments() {
		return dontShowSegments;
	}

	public void setDontShowSegments(List<String> dontShowSegments) {
		this.dontShowSegments = dontShowSegments;
	}

	public boolean isTimeBasedPush() {
		return timeBasedPush;
	}

	public void setTimeBasedPush(boolean timeBasedPush) {
		this.timeBasedPush = timeBasedPush;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public long getCreationTimestamp() {
		return creationTimestamp;
	}

	public void setCreationTimestamp(long creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}

	public Set<String> getBeaconFullIds() {
		return beaconFullIds;
	}

	public void setBeaconFullIds(Set<String> beaconFullIds) {
		this.beaconFullIds = beaconFullIds;
	}

	public List<String> getTargetSegment() {
		return targetSegment;
	}

	public void setTargetSegment(List<String> targetSegment) {
		this.targetSegment = targetSegment;
	}

	/**
	 * Returns the primitive field boxed, so the result is never null.
	 */
	public Long getPropertyId() {
		return propertyId;
	}

	public void setPropertyId(long propertyId) {
		this.propertyId = propertyId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public float getHeightToWidthRatio() {
		return heightToWidthRatio;
	}

	public void setHeightToWidthRatio(float heightToWidthRatio) {
		this.heightToWidthRatio = heightToWidthRatio;
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public String getContentHeader() {
		return contentHeader;
	}

	public void setContentHeader(String contentHeader) {
		this.contentHeader = contentHeader;
	}

	public String getContentBody() {
		return contentBody;
	}

	public void setContentBody(String contentBody) {
		this.contentBody = contentBody;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public Long getTargetProductAreaId() {
		return targetProductAreaId;
	}

	public void setTargetProductAreaId(Long targetProductAreaId) {
		this.targetProductAreaId = targetProductAreaId;
	}

	public String getTargetProductString() {
		return targetProductString;
	}

	public void setTargetProductString(String targetProductString) {
		this.targetProductString = targetProductString;
	}

	/**
	 * Never returns null: null or empty input gives a new empty list. Every element is converted
	 * with the same isPush flag.
	 */
	public static List<Content> toContentItems(List<ContentView> list, boolean isPush) {
		List<Content> items = new ArrayList<Content>();
		if (list != null && list.size() > 0) {
			for (ContentView pushAlertView : list) {
				items.add(pushAlertView.toContent(isPush));
			}
		}
		return items;
	}

	/**
	 * Builds a new Content on each call, and the list fields are handed to the Content setters as
	 * they are. Example: isPush true sets pushType to PushType.push.toString(), and false sets it
	 * to PushType.feed.toString().
	 */
	public Content toContent(boolean isPush) {
		Content c = new Content();
		c.setContentId(this.contentId);
		c.setEndTime(this.endTime);
		c.setHeightToWidthRatio(this.heightToWidthRatio);
		c.setImageUrl(this.imageUrl);
		c.setShortenedImageUrl(this.shortenedImageUrl);
		c.setContentBody(this.contentBody);
		c.setContentHeader(this.contentHeader);
		c.setPropertyId(this.propertyId);
		c.setStartTime(this.startTime);
		c.setPushType(isPush ? PushType.push.toString() : PushType.feed.toString());
		c.setContentType(this.contentType);
		c.setTargetProductAreaId(this.targetProductAreaId);
		c.setTargetProductString(this.targetProductString);
		c.setTimeBasedPush(this.timeBasedPush);
		c.setDontShowSegments(this.dontShowSegments);
		c.setTargetSegments(this.targetSegment);
		c.setCategory(this.category);
		return c;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}
}
