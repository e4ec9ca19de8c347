/*
 * Holds one client content response read by Jackson. Unknown JSON properties are ignored, so extra
 * server fields do not break parsing. Its ContentView lists can become database Content through
 * ContentView.toContentItems.
 */
package com.mibedor.wander.content;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ClientContentData {
	/**
	 * A list that is absent from the JSON stays null rather than empty, so callers check before
	 * iterating.
	 */
	private List<ContentView> feedItems;
	private List<ContentView> pushAdverts;
	/**
	 * Primitive, so a missing value reads as 0.
	 */
	private long propertyId;
	private PbPropertyConfig propertyConfig;
	/**
	 * Content ids as strings, the same key type that ContentDbService.deleteContentItems accepts.
	 */
	private List<String> removedContentIds;
	private List<String> dealCategories;

	public List<ContentView> getFeedItems() {
		return feedItems;
	}

	public void setFeedItems(List<ContentView> feedItems) {
		this.feedItems = feedItems;
	}

	public List<String> getRemovedContentIds() {
		return removedContentIds;
	}

	public void setRemovedContentIds(List<String> removedContentIds) {
		this.removedContentIds = removedContentIds;
	}

	public List<ContentView> getPushAdverts() {
		return pushAdverts;
	}

	public void setPushAdverts(List<ContentView> pushAdverts) {
		this.pushAdverts = pushAdverts;
	}

	public long getPropertyId() {
		return propertyId;
	}

	public void setPropertyId(long propertyId) {
		this.propertyId = propertyId;
	}

	public PbPropertyConfig getPropertyConfig() {
		return propertyConfig;
	}

	public void setPropertyConfig(PbPropertyConfig propertyConfig) {
		this.propertyConfig = propertyConfig;
	}

	public List<String> getDealCategories() {
		return dealCategories;
	}

	public void setDealCategories(List<String> dealCategories) {
		this.dealCategories = dealCategories;
	}

}
