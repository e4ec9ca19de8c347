/*
 * Holds one app session's analytics: the property and device ids, start and end times, per-segment
 * event counters, string metadata, the chosen deal categories and, per feed item, a timestamp for
 * each kind of interaction. Getters hand out the live maps, so callers and the static
 * incrementCount helpers update this object's state in place, for example
 * incrementCount(data.getSegShared(), segs). The add methods record a content id with its time,
 * and a later call for the same id replaces the earlier timestamp. Every counter and feed map
 * starts empty, but any setter may replace it with null.
 */
package com.mibedor.wander.data;

import android.support.annotation.NonNull;

import com.mibedor.android.util.StringUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AppSessionData {

  /**
   * Segment key counted by the collection overload of incrementCount when no segments are given,
   * so the event is still tallied once.
   */
  private static final String DEFAULT_SEGMENT = "__all__";

  private Long propertyId;
  private String udid;
  private Long sessionStartTimeMs;
  private Long sessionEndTime;

  /**
   * Counter maps keyed by segment name; each value is how many matching events were counted in
   * that segment.
   */
  private Map<String, Integer> segShared = new HashMap<String, Integer>();
  private Map<String, Integer> segFaved = new HashMap<String, Integer>();

  private Map<String, Integer> segSearched = new HashMap<String, Integer>();
  private Map<String, Integer> segTappedInFeed = new HashMap<String, Integer>();
  private Map<String, Integer> segPushTapped = new HashMap<String, Integer>();


  private Map<String, String> sessionMetaData = new HashMap<String, String>();

  /**
   * Stays null unless a non-null set is given to the constructor or setter.
   */
  private Set<String> selectedDealCategories;

  /**
   * Content id to the time of the latest recorded interaction of that kind; only one timestamp is
   * kept per id.
   */
  private Map<String, Long> feedItemsSeen = new HashMap<String, Long>();
  private Map<String, Long> feedItemsTapped = new HashMap<String, Long>();
  private Map<String, Long> feedItemsFavourited = new HashMap<String, Long>();
  private Map<String, Long> feedItemsShared = new HashMap<String, Long>();
  private Map<String, Long> feedItemsFindClicked = new HashMap<String, Long>();

  public AppSessionData() {
  }

  /**
   * Takes a copy of the category set, so later changes to the caller's set do not reach this
   * session; a null set leaves the field null.
   */
  public AppSessionData(Long propertyId, String udid, Set<String> selectedDealCategories) {
    this();
    this.propertyId = propertyId;
    this.udid = udid;
    if (selectedDealCategories != null) {
      this.selectedDealCategories = new HashSet<String>(selectedDealCategories);
    }
  }

  public Long getPropertyId() {
    return propertyId;
  }

  public void setPropertyId(Long propertyId) {
    this.propertyId = propertyId;
  }

  public String getUdid() {
    return udid;
  }

  public void setUdid(String udid) {
    this.udid = udid;
  }

  public Long getSessionStartTimeMs() {
    return sessionStartTimeMs;
  }

  public void setSessionStartTimeMs(Long sessionStartTimeMs) {
    this.sessionStartTimeMs = sessionStartTimeMs;
  }

  public Long getSessionEndTime() {
    return sessionEndTime;
  }

  public void setSessionEndTime(Long sessionEndTime) {
    this.sessionEndTime = sessionEndTime;
  }

  public Map<String, Integer> getSegShared() {
    return segShared;
  }

  public void setSegShared(Map<String, Integer> segShared) {
    this.segShared = segShared;
  }

  public Map<String, Integer> getSegFaved() {
    return segFaved;
  }

  public void setSegFaved(Map<String, Integer> segFaved) {
    this.segFaved = segFaved;
  }

  public Map<String, Integer> getSegSearched() {
    return segSearched;
  }

  public void setSegSearched(Map<String, Integer> segSearched) {
    this.segSearched = segSearched;
  }

  public Map<String, Integer> getSegTappedInFeed() {
    return segTappedInFeed;
  }

  public void setSegTappedInFeed(Map<String, Integer> segTappedInFeed) {
    this.segTappedInFeed = segTappedInFeed;
  }

  public Map<String, Integer> getSegPushTapped() {
    return segPushTapped;
  }

  public void setSegPushTapped(Map<String, Integer> segPushTapped) {
    this.segPushTapped = segPushTapped;
  }

  public Map<String, String> getSessionMetaData() {
    return sessionMetaData;
  }

  public void setSessionMetaData(Map<String, String> sessionMetaData) {
    this.sessionMetaData = sessionMetaData;
  }

  /**
   * Ignores a null value and any key that StringUtil.notNullorEmpty rejects, leaving the map
   * unchanged; a repeated key overwrites its old value. Returns the live map, not a copy.
   */
  public Map<String, String> appendMetaData(String key, String val) {
    if (StringUtil.notNullorEmpty(key) && val != null) {
      sessionMetaData.put(key, val);
    }
    return this.sessionMetaData;
  }

  public Map<String, Long> getFeedItemsSeen() {
    return feedItemsSeen;
  }

  public void setFeedItemsSeen(Map<String, Long> feedItemsSeen) {
    this.feedItemsSeen = feedItemsSeen;
  }

  public Map<String, Long> getFeedItemsTapped() {
    return feedItemsTapped;
  }

  public void setFeedItemsTapped(Map<String, Long> feedItemsTapped) {
    this.feedItemsTapped = feedItemsTapped;
  }

  public Map<String, Long> getFeedItemsShared() {
    return feedItemsShared;
  }

  public void setFeedItemsShared(Map<String, Long> feedItemsShared) {
    this.feedItemsShared = feedItemsShared;
  }

  public Map<String, Long> getFeedItemsFavourited() {
    return feedItemsFavourited;
  }

  public void setFeedItemsFavourited(Map<String, Long> feedItemsFavourited) {
    this.feedItemsFavourited = feedItemsFavourited;
  }

  public Map<String, Long> getFeedItemsFindClicked() {
    return feedItemsFindClicked;
  }

  public void setFeedItemsFindClicked(Map<String, Long> feedItemsFindClicked) {
    this.feedItemsFindClicked = feedItemsFindClicked;
  }

  public Set<String> getSelectedDealCategories() {
    return selectedDealCategories;
  }

  /**
   * Unlike the constructor, stores the given set itself rather than a copy.
   */
  public void setSelectedDealCategories(Set<String> selectedDealCategories) {
    this.selectedDealCategories = selectedDealCategories;
  }

  public void addFeedItemSeen(@NonNull String contentId, long timestamp) {
    this.feedItemsSeen.put(contentId, timestamp);
  }

  public void addFeedItemTapped(@NonNull String contentId, long timestamp) {
    this.feedItemsTapped.put(contentId, timestamp);
  }

  public void addFeedItemShared(@NonNull String contentId, long timestamp) {
    this.feedItemsShared.put(contentId, timestamp);
  }

  public void addFeedItemFavourited(@NonNull String contentId, long timestamp) {
    this.feedItemsFavourited.put(contentId, timestamp);
  }

  public void addFeedItemFindClicked(@NonNull String contentId, long timestamp) {
    this.feedItemsFindClicked.put(contentId, timestamp);
  }

  /**
   * Missing keys start from zero, so the first call for "a" stores 1 and a second stores 2. A null
   * map or a segment rejected by StringUtil.notNullorEmpty is skipped without error.
   */
  public static void incrementCount(Map<String, Integer> segMap, String seg) {
    if (segMap != null && StringUtil.notNullorEmpty(seg)) {
      Integer count = segMap.get(seg);
      if (count == null) {
        count = 0;
      }
      count++;
      segMap.put(seg, count);
    }
  }

  /**
   * Each element is counted separately, so ["a", "a"] adds 2 to "a". A null or empty collection
   * counts one event under DEFAULT_SEGMENT instead; a null map does nothing.
   */
  public static void incrementCount(Map<String, Integer> segMap, Collection<String> segs) {
    if (segMap != null) {
      if (segs != null && segs.size() > 0) {
        for (String seg : segs) {
          incrementCount(segMap, seg);
        }
      } else {
        incrementCount(segMap, DEFAULT_SEGMENT);
      }
    }
  }


}
