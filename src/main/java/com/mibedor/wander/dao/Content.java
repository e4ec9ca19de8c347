/*
 * Holds one content item as a greenDAO entity that Jackson can also fill from JSON: card text,
 * image links, push timing, favorite time, targeting data and a category. Segment lists are kept
 * in two forms, as JSON strings and as lazily parsed List caches, and the list setters keep both
 * forms in step. A session attached through __setDaoSession enables delete, update, refresh and
 * the lazy PropertyConfig lookup keyed by propertyId; without a session these throw DaoException.
 * Equality and hashing depend only on contentId.
 */
package com.mibedor.wander.dao;

import android.support.annotation.NonNull;

import com.mibedor.android.util.JSON;

import de.greenrobot.dao.DaoException;

import java.util.List;
import java.util.Locale;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Unknown JSON keys are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Content {

    //region variables

    private long startTime;

    /**
     * Boxed so it can be null, unlike startTime, which defaults to 0.
     */
    private Long endTime;

    // text header for card image content
    private String contentHeader;

    // text content for card image content
    private String contentBody;

    // image url for image card/push
    private String imageUrl;

    // shared image url for image card/push
    private String shortenedImageUrl;

    // Height/Width ratio for image card/push
    private Float heightToWidthRatio;

    // The id of the content
    private String contentId;

    // Content type
    private String contentType;

    // Timestamp the object was favorited
    private long favoriteTimestamp;

    // The Id for the corresponding product/area
    private Long targetProductAreaId;

    // Json string array for target product areas ids
    private String targetProductString;

    // The time the push corresponding to this content was shown
    private long pushTimestampShown;

    // Push type
    private String pushType;

    private boolean timeBasedPush;

    /**
     * JSON array text for targetSegments; written by setTargetSegments and parsed on demand by
     * getTargetSegments.
     */
    private String targetSegmentsJson;

    /**
     * JSON array text for dontShowSegments, handled the same way as targetSegmentsJson.
     */
    private String dontShowSegmentsJson;

    // Category for the content, lowercased by setCategory
    private String category;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ContentDao myDao;

    /**
     * propertyId is the key getPropertyConfig loads by; propertyConfig__resolvedKey records the
     * key the cached propertyConfig was loaded for, so a changed propertyId forces a reload.
     */
    private Long propertyId;
    private Long propertyConfig__resolvedKey;

    /**
     * Parsed cache of targetSegmentsJson; null until first read or set.
     */
    private List<String> targetSegments;

    private List<String> dontShowSegments;

    //endregion


    /** used to resolve relations */
    private PropertyConfig propertyConfig;


    //region Constructors

    public Content() {
    }

    /**
     * Sets only contentId, which is all that equals and hashCode compare, so such an instance can
     * be used as a lookup probe.
     */
    public Content(String contentId) {
        this.contentId = contentId;
    }

    /**
     * Assigns fields directly, so category is kept as given, without the lowercasing setCategory
     * applies, and the segment lists stay null until first parsed from their JSON strings.
     */
    public Content(
            long startTime,
            Long endTime,
            String contentHeader,
            String contentBody,
            String imageUrl,
            String shortenedImageUrl,
            Float heightToWidthRatio,
            String contentId,
            String contentType,
            long favoriteTimestamp,
            Long targetProductAreaId,
            String targetProductString,
            long pushTimestampShown,
            String pushType,
            boolean timeBasedPush,
            String targetSegmentsJson,
            String dontShowSegmentsJson,
            String category,
            Long propertyId) {

        this.startTime = startTime;
        this.endTime = endTime;
        this.contentHeader = contentHeader;
        this.contentBody = contentBody;
        this.imageUrl = imageUrl;
        this.shortenedImageUrl = shortenedImageUrl;
        this.heightToWidthRatio = heightToWidthRatio;
        this.contentId = contentId;
        this.contentType = contentType;
        this.favoriteTimestamp = favoriteTimestamp;
        this.targetProductAreaId = targetProductAreaId;
        this.targetProductString = targetProductString;
        this.pushTimestampShown = pushTimestampShown;
        this.pushType = pushType;
        this.timeBasedPush = timeBasedPush;
        this.targetSegmentsJson = targetSegmentsJson;
        this.dontShowSegmentsJson = dontShowSegmentsJson;
        this.category = category;
        this.propertyId = propertyId;
    }

    //endregion

    //region Generated methods

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // myDao is derived from the session; passing null detaches the entity, after which delete,
        // update and refresh throw.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getContentDao(): null;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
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

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getShortenedImageUrl() {
        return shortenedImageUrl;
    }

    public void setShortenedImageUrl(String shortenedImageUrl) {
        this.shortenedImageUrl = shortenedImageUrl;
    }

    public Float getHeightToWidthRatio() {
        return heightToWidthRatio;
    }

    public void setHeightToWidthRatio(Float heightToWidthRatio) {
        this.heightToWidthRatio = heightToWidthRatio;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public long getFavoriteTimestamp() {
        return favoriteTimestamp;
    }

    public void setFavoriteTimestamp(long favoriteTimestamp) {
        this.favoriteTimestamp = favoriteTimestamp;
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

    public long getPushTimestampShown() {
        return pushTimestampShown;
    }

    public void setPushTimestampShown(long pushTimestampShown) {
        this.pushTimestampShown = pushTimestampShown;
    }

    public String getPushType() {
        return pushType;
    }

    public void setPushType(String pushType) {
        this.pushType = pushType;
    }

    public boolean getTimeBasedPush() {
        return timeBasedPush;
    }

    public void setTimeBasedPush(boolean timeBasedPush) {
        this.timeBasedPush = timeBasedPush;
    }

    public String getTargetSegmentsJson() {
        return targetSegmentsJson;
    }

    public void setTargetSegmentsJson(String targetSegmentsJson) {
        this.targetSegmentsJson = targetSegmentsJson;
    }

    public String getDontShowSegmentsJson() { return dontShowSegmentsJson; }

    public void setDontShowSegmentsJson(String dontShowSegmentsJson) {
        this.dontShowSegmentsJson = dontShowSegmentsJson;
    }

    public String getCategory() { return category; }

    public Long getPropertyId() {
        return propertyId;
    }

    public void setPropertyId(Long propertyId) {
        this.propertyId = propertyId;
    }

    /** To-one relationship, resolved on first access. */
    public PropertyConfig getPropertyConfig() {
        // Loads again whenever no key has been resolved yet or propertyId has changed; for
        // example, with propertyId 5 and resolved key 3 it calls load(5). If propertyId is null
        // the condition stays true, so every call goes back to the DAO.
        Long __key = this.propertyId;

        if (propertyConfig__resolvedKey == null || !propertyConfig__resolvedKey.equals(__key))
            {
            if (daoSession == null)
                {
                throw new DaoException("Entity is detached from DAO context");
            }

            PropertyConfigDao targetDao = daoSession.getPropertyConfigDao();
            PropertyConfig propertyConfigNew = targetDao.load(__key);
            // The load runs outside the lock; the lock only makes the object and its resolved key
            // change together.
            synchronized (this)
                {
                propertyConfig = propertyConfigNew;
                propertyConfig__resolvedKey = __key;
            }
        }

        return propertyConfig;
    }

    /**
     * Also sets propertyId from the given config and marks it resolved, so the next
     * getPropertyConfig returns this object without a load; null clears both.
     */
    public void setPropertyConfig(PropertyConfig propertyConfig) {
        synchronized (this)
            {
            this.propertyConfig = propertyConfig;
            propertyId = propertyConfig == null ? null : propertyConfig.getPropertyId();
            propertyConfig__resolvedKey = propertyId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Needs an attached session (see __setDaoSession); update and refresh below have the same
        // requirement.
        if (myDao == null)
            throw new DaoException("Entity is detached from DAO context");
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null)
            throw new DaoException("Entity is detached from DAO context");
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null)
            throw new DaoException("Entity is detached from DAO context");
        myDao.refresh(this);
    }

    public void setCategory(String category) {
        // Locale.US gives the same lowercase on every device, so "News" becomes "news" even under
        // locales with special casing rules; null stays null.
        this.category = category != null ? category.toLowerCase(Locale.US) : category;
    }

    public List<String> getTargetSegments() {
        // Parses only once; if parsing throws, the exception is swallowed, the cache stays null
        // and the next call tries again.
        if (targetSegments == null && targetSegmentsJson != null) {
            try {
                targetSegments = JSON.deserializeAsList(targetSegmentsJson, String.class);
            } catch (Exception e) {
            }
        }
        return targetSegments;
    }

    public void setTargetSegments(List<String> targetSegments) {
        this.targetSegments = targetSegments;
        // The JSON is cleared first, so if serialization throws it ends up null rather than
        // holding text for the previous list.
        targetSegmentsJson = null;
        try {
            targetSegmentsJson = JSON.SerializeAsString(targetSegments);
        } catch (Exception e) {
        }
    }

    public List<String> getDontShowSegments() {
        if (dontShowSegments == null && dontShowSegmentsJson != null) {
            try {
                dontShowSegments = JSON.deserializeAsList(dontShowSegmentsJson, String.class);
            } catch (Exception e) {
            }
        }
        return dontShowSegments;
    }

    public void setDontShowSegments(List<String> dontShowSegments) {
        this.dontShowSegments = dontShowSegments;
        // Cleared before serializing for the same reason as in setTargetSegments.
        dontShowSegmentsJson = null;
        try {
            dontShowSegmentsJson = JSON.SerializeAsString(dontShowSegments);
        } catch (Exception e) {
        }
    }


    //endregion


    //region Copy Constructor


    /**
     * Copy constructor for a given content.
     */
    public Content(@NonNull Content contentToCopy) {
        // Copies through setters, so the segment lists are re-serialized into this object's JSON
        // fields and the category is lowercased; the list objects themselves are shared, not
        // copied. The session, DAO and cached propertyConfig are not copied, so the new instance
        // starts detached.
        Content newContent = this;
        newContent.setPushTimestampShown(contentToCopy.getPushTimestampShown());
        newContent.setTimeBasedPush(contentToCopy.getTimeBasedPush());
        newContent.setShortenedImageUrl(contentToCopy.getShortenedImageUrl());
        newContent.setPushType(contentToCopy.getPushType());
        newContent.setTargetProductAreaId(contentToCopy.getTargetProductAreaId());
        newContent.setTargetProductString(contentToCopy.getTargetProductString());
        newContent.setContentBody(contentToCopy.getContentBody());
        newContent.setContentHeader(contentToCopy.getContentHeader());
        newContent.setContentId(contentToCopy.getContentId());
        newContent.setEndTime(contentToCopy.getEndTime());
        newContent.setContentType(contentToCopy.getContentType());
        newContent.setFavoriteTimestamp(contentToCopy.getFavoriteTimestamp());
        newContent.setStartTime(contentToCopy.getStartTime());
        newContent.setHeightToWidthRatio(contentToCopy.getHeightToWidthRatio());
        newContent.setImageUrl(contentToCopy.getImageUrl());
        newContent.setPropertyId(contentToCopy.getPropertyId());
        newContent.setTargetSegments(contentToCopy.getTargetSegments());
        newContent.setDontShowSegments(contentToCopy.getDontShowSegments());
        newContent.setCategory(contentToCopy.getCategory());
    }


    //endregion


    //region Methods


    /*
        Retrieves the image url for sharing.
    */
    public String getSharedImageUrl() {
        // A null or empty shortened link falls back to imageUrl; with shortenedImageUrl "" it
        // returns imageUrl, which may itself be null.
        if (shortenedImageUrl != null && !shortenedImageUrl.equals("")) {
            return shortenedImageUrl;
        } else {
            return imageUrl;
        }
    }


    @Override
    public boolean equals(Object o) {
        // && binds tighter than ||, so the cast runs only after instanceof succeeds; two instances
        // that both have a null contentId compare equal.
        return this == o || o instanceof Content
                && (contentId != null ? contentId.equals(((Content) o).contentId)
                                        : ((Content) o).contentId == null);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: a null contentId hashes to 0, and otherwise the string's hash is
        // used.
        return contentId != null ? contentId.hashCode() : 0;
    }
    //endregion
}
