/*
 * Declares the contract for push adverts: storing downloaded advert data, listing active adverts
 * not yet pushed, pre-fetching their images, and trying to show one as a notification for a
 * sighted beacon or within a time window, with a minimum gap kept between shown notifications.
 */
package com.mibedor.wander.content;

import android.content.Context;

import com.mibedor.android.ble.data.BeaconView;
import com.mibedor.wander.dao.Content;
import com.mibedor.wander.dao.DaoManager;
import com.mibedor.wander.dao.PropertyConfig;

import java.util.Collection;

public abstract class PushAdvertManager {

    /**
     * Kept for subclasses; the implementation here uses it to open DAO sessions and display
     * notifications.
     */
    protected final Context context;

    /**
     * Reports the outcome of a show attempt: onAdvertShown carries the content id of a displayed
     * advert, and onNoAdvertShown signals that no candidate passed the checks.
     */
    public interface PushAdvertListener {
        void onAdvertShown(String contentId);
        void onNoAdvertShown();
    }

    public PushAdvertManager(Context context) {
        this.context = context;
    }

    public abstract Collection<Content> getActiveUnseenPushAdverts(long propertyId) throws DaoManager.DbMainThreadInitException;

    public abstract void attemptToShowBeaconAdvert(BeaconView beaconView, PushAdvertListener pushAdvertListener) throws DaoManager.DbMainThreadInitException;

    public abstract void attemptToShowTimeBasedAdvert(long propertyId, PushAdvertListener pushAdvertListener) throws DaoManager.DbMainThreadInitException;

    public abstract void setPushAdvertData(ClientContentData pushAdvertData) throws DaoManager.DbMainThreadInitException;

    public abstract void cacheActiveUnseenPushAdvertImage(long propertyId) throws DaoManager.DbMainThreadInitException;

    /**
     * True once enough time has passed since the last shown notification to allow another.
     */
    public abstract boolean hasNotificationIntervalWaitTimeExpired(PropertyConfig propertyConfig) throws DaoManager.DbMainThreadInitException;

    public abstract long getNotificationMinimumIntervalWaitTime(PropertyConfig propertyConfig);
}
