/*
 * Implements push adverts on top of the local DAO session. setPushAdvertData replaces a property's
 * beacon-to-advert rows and its config from downloaded data, and the attempt methods read those
 * rows back to pick an advert to notify about. A candidate is shown only if it was never pushed
 * and the minimum gap since the last shown notification, held in WanderStore, has passed. A
 * successful display records a PushMetaData row, marks the Content as shown and restarts that gap.
 * Beacon lookups and data replacement synchronize on the same context object, so they never
 * interleave.
 */
package com.mibedor.wander.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.mibedor.android.ble.data.BeaconView;
import com.mibedor.android.util.DateUtil;
import com.mibedor.android.util.StringUtil;
import com.mibedor.android.util.TestUtil;
import com.mibedor.wander.dao.BeaconAdvert;
import com.mibedor.wander.dao.BeaconAdvertDao;
import com.mibedor.wander.dao.Content;
import com.mibedor.wander.dao.ContentDao;
import com.mibedor.wander.dao.DaoManager;
import com.mibedor.wander.dao.PropertyConfig;
import com.mibedor.wander.dao.PropertyConfigDao;
import com.mibedor.wander.dao.PushMetaData;
import com.mibedor.wander.dao.PushMetaDataDao;
import com.mibedor.wander.dao.PushType;
import com.mibedor.wander.segmentation.UserPropertySegmentManager;
import com.mibedor.wander.segmentation.UserPropertySegmentResult;
import com.mibedor.wander.store.WanderStore;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class PushAdvertManagerImpl extends PushAdvertManager {

    /**
     * Fallback gap between notifications, 300000 ms, used when the property config gives no
     * positive interval.
     */
    private static final long DEFAULT_NOTIFICATION_MIN_WAIT_TIME = TimeUnit.MINUTES.toMillis(5);

    /**
     * Images are kept on disk so a later notification can find them without another download.
     * RGB_565 takes two bytes per pixel, and IN_SAMPLE_INT decodes at a whole-number downscale to
     * save memory.
     */
    private final DisplayImageOptions imageLoadingOptions = new DisplayImageOptions.Builder()
            .displayer(new SimpleBitmapDisplayer())
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .build();

    /**
     * Holds the last-shown timestamp that the interval check reads and that each successful
     * display updates.
     */
    private final WanderStore mWanderStore;

    public PushAdvertManagerImpl(Context context) {
        super(context);
        mWanderStore = new WanderStore(context);
    }

    /**
     * Attempts to show a push notification for the given beacon. Notifies the listener
     * if no advert was shown.
     */
    @Override
    public void attemptToShowBeaconAdvert(BeaconView beaconView, PushAdvertListener pushAdvertListener) throws DaoManager.DbMainThreadInitException {
        // Stays null unless an advert passes the checks; a null value at the end triggers
        // onNoAdvertShown.
        String shownContentId = null;

        BeaconAdvertDao beaconAdvertDao = DaoManager.session(context).getBeaconAdvertDao();

        if (beaconView != null && beaconView.getUUID() != null) {

            // Builds the key from UUID, major and minor, and compares it against BeaconFullId in
            // the query below.
            String beaconFullId = BeaconView.createFullId(beaconView.getUUID(), beaconView.getMajorID(), beaconView.getMinorID());
            if (beaconFullId != null) {
                // Takes the same lock as setPushAdvertData, so this lookup cannot run between its
                // delete and reinsert of beacon rows.
                synchronized (context) {
                    // this is a valid beacon, try to show advert
                    List<BeaconAdvert> beaconAdverts = beaconAdvertDao.queryBuilder()
                            .where(BeaconAdvertDao.Properties.BeaconFullId.eq(beaconFullId))
                            .list();

                    if (beaconAdverts != null && beaconAdverts.size() > 0) {
                        List<Content> pushAdverts = getPushAdverts(context, beaconAdverts);

                        if (pushAdverts != null && pushAdverts.size() > 0) {
                            // The in-window adverts for this beacon are tried in turn until one
                            // passes the checks, as time-based pushes are.
                            for (Content pushAdvert : pushAdverts) {
                                // Both bounds are strict: an advert whose start or end time equals
                                // the current millisecond is skipped.
                                if (DateUtil.getTimeInMs() > pushAdvert.getStartTime()
                                        && DateUtil.getTimeInMs() < pushAdvert.getEndTime()) {
                                    shownContentId = attemptToShowPushAdvert(pushAdvert, pushAdvertListener);
                                    if (shownContentId != null) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // a valid advert was not shown, notify the controllers about this event
        if (shownContentId == null && pushAdvertListener != null) {
            pushAdvertListener.onNoAdvertShown();
        }
    }

    @Nullable
    private String attemptToShowPushAdvert(@NonNull final Content pushAdvert, final PushAdvertListener pushAdvertListener) throws DaoManager.DbMainThreadInitException {
        // Returned non-null once the advert is unseen and the wait interval has passed; it stays
        // null otherwise.
        String contentId = null;

        // A positive shown timestamp means the advert was already pushed. Zero or less counts as
        // unseen, matching the filter in getActiveUnseenPushAdverts.
        if (pushAdvert.getPushTimestampShown() <= 0) {
            final ContentDao contentDao = DaoManager.session(context).getContentDao();
            final PushMetaDataDao pushMetaDataDao = DaoManager.session(context).getPushMetaDataDao();

            // The advert's own property config sets the interval; a null config falls back to the
            // five-minute default.
            if (hasNotificationIntervalWaitTimeExpired(pushAdvert.getPropertyConfig())) {

                // Without a header no notification is displayed, yet the id below is still
                // returned, so the calling loop stops at this advert.
                if (pushAdvert.getContentHeader() != null) {
                    // The notification id is one more than the number of stored PushMetaData rows,
                    // e.g. 3 rows give id 4, so each recorded push moves the next id on.
                    NotificationDisplayerUtil.displayNotification(context, pushAdvert.getImageUrl(), pushAdvert.getContentId(), pushAdvert.getContentHeader(),
                            (int)pushMetaDataDao.count() + 1, // notification id
                            true,
                            new NotificationDisplayerUtil.Listener() {
                                @Override
                                public void onNotificationShown(int notificationId, String pushContentId) {

                                    // Runs only after the notification is shown. It records the
                                    // push, then stamps the Content so it drops out of the unseen
                                    // queries. It then tells the listener and restarts the wait
                                    // interval.
                                    PushMetaData pushMetaData = new PushMetaData(pushAdvert.getContentId(),
                                            DateUtil.getTimeInMs());
                                    pushMetaDataDao.insertOrReplace(pushMetaData);
                                    pushAdvert.setPushTimestampShown(pushMetaData.getPushShownTimestamp());
                                    contentDao.insertOrReplace(pushAdvert);

                                    if (pushAdvertListener != null) {
                                        pushAdvertListener.onAdvertShown(pushAdvert.getContentId());
                                    }

                                    // hasNotificationIntervalWaitTimeExpired measures the gap from
                                    // this value.
                                    mWanderStore.setLastPushAdvertShownTimestamp(DateUtil.getTimeInMs());
                                }
                            });
                }

                contentId = pushAdvert.getContentId();
            }
        }

        return contentId;
    }

    @Override
    public void attemptToShowTimeBasedAdvert(long propertyId, PushAdvertListener pushAdvertListener) throws DaoManager.DbMainThreadInitException {

        String shownContentId = null;

        // A property id of zero or less skips straight to onNoAdvertShown.
        if (propertyId > 0) {
            PropertyConfigDao propertyConfigDao = DaoManager.session(context).getPropertyConfigDao();
            PropertyConfig propertyConfig = propertyConfigDao.load(propertyId);

            // Both hour bounds must be set; a config without them disables time-based pushes for
            // the property.
            if (propertyConfig != null &&
                    (propertyConfig.getTimeBasedNotifStartHourId() != null && propertyConfig.getTimeBasedNotifEndHourId() != null)) {
                int currentHour = DateUtil.getHourOfDay();
                // The hour window is inclusive at both ends: with bounds 9 and 17, hour 17
                // qualifies and hour 18 does not.
                if (currentHour >= propertyConfig.getTimeBasedNotifStartHourId()
                        && currentHour <= propertyConfig.getTimeBasedNotifEndHourId()) {

                    // Selects time-based push-type items whose start time has already been
                    // reached; the eight-hour cut-off is applied in the loop below.
                    List<Content> timeBasedPushAdverts = DaoManager.session(context).getContentDao()
                            .queryBuilder().where(ContentDao.Properties.TimeBasedPush.eq(true),
                                    ContentDao.Properties.PushType.eq(PushType.push.toString()),
                                    ContentDao.Properties.StartTime.le(DateUtil.getTimeInMs()))
                            .list();

                    if (timeBasedPushAdverts != null && timeBasedPushAdverts.size() > 0) {
                        for (Content timeBasedPushAdvert : timeBasedPushAdverts) {

                            // item stays eligible for 8 hours after its start time
                            if (DateUtil.getTimeInMs() < (timeBasedPushAdvert.getStartTime() + TimeUnit.HOURS.toMillis(8))) {
                                shownContentId = attemptToShowPushAdvert(timeBasedPushAdvert, pushAdvertListener);

                                // Time-based pushes stop after the first advert that passes the
                                // checks, as beacon pushes do.
                                if (shownContentId != null) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        if (shownContentId == null && pushAdvertListener != null) {
            pushAdvertListener.onNoAdvertShown();
        }
    }

    @Override
    public void cacheActiveUnseenPushAdvertImage(long propertyId) throws DaoManager.DbMainThreadInitException {
        // Pre-fetches images only for adverts that can still be pushed: unseen, not yet ended and
        // of push type.
        final Collection<Content> unseenActivePushAdverts = getActiveUnseenPushAdverts(propertyId);

        if (unseenActivePushAdverts != null) {
            for (Content pushAdvert : unseenActivePushAdverts) {
                if (pushAdvert != null && StringUtil.notNullorEmpty(pushAdvert.getImageUrl())) {
                    ImageLoader imageLoader = NotificationDisplayerUtil.getImageLoader(context);

                    TestUtil.showDebugToast(context, "push unseen: " + pushAdvert.getContentHeader());

                    // URLs already in the disk cache are skipped. Otherwise loadImage fetches the
                    // image asynchronously and stores it on disk through cacheOnDisk, while the
                    // listener ignores every outcome.
                    if (DiskCacheUtils.findInCache(pushAdvert.getImageUrl(), imageLoader.getDiskCache()) == null) {
                        TestUtil.showDebugToast(context, "push i dl: "+ pushAdvert.getContentHeader());
                        imageLoader.loadImage(pushAdvert.getImageUrl(), imageLoadingOptions, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public boolean hasNotificationIntervalWaitTimeExpired(PropertyConfig propertyConfig) throws DaoManager.DbMainThreadInitException {
        // Elapsed time since the stored timestamp must exceed the minimum strictly. With the
        // 300000 ms default, 360000 ms elapsed passes, while exactly 300000 ms does not.
        return DateUtil.getTimestampDiffFromCurrentTimeInMs(mWanderStore.getLastPushAdvertShownTimestamp()) > getNotificationMinimumIntervalWaitTime(propertyConfig);
    }

    @Override
    public long getNotificationMinimumIntervalWaitTime(PropertyConfig propertyConfig) {
        // A null config, a null interval or an interval of zero or less all yield the default,
        // e.g. 0 gives 300000 ms; a configured 60000 is used as it is.
        return (propertyConfig != null
                && propertyConfig.getMinNotificationShowInterval() != null
                && propertyConfig.getMinNotificationShowInterval() > 0) ?
                propertyConfig.getMinNotificationShowInterval() : DEFAULT_NOTIFICATION_MIN_WAIT_TIME;
    }


    /**
     * Maps beacon rows to their Content with one IN query on the collected content ids. Returns
     * null for a null or empty list, which the caller checks.
     */
    private List<Content> getPushAdverts(Context context, List<BeaconAdvert> beaconAdverts) throws DaoManager.DbMainThreadInitException {
        ContentDao contentDao  = DaoManager.session(context).getContentDao();
        List<Content> placeContents = null;

        if (beaconAdverts != null && beaconAdverts.size() > 0) {

            List<String> contentIds = new LinkedList<>();

            for (BeaconAdvert beaconAdvert: beaconAdverts) {
                contentIds.add(beaconAdvert.getContentId());
            }

            placeContents = contentDao.queryBuilder().where(
                    ContentDao.Properties.ContentId.in(contentIds)).list();
        }

        return placeContents;
    }


    @Override
    public void setPushAdvertData(ClientContentData pushAdvertData) throws DaoManager.DbMainThreadInitException {

        BeaconAdvertDao beaconAdvertDao = DaoManager.session(context).getBeaconAdvertDao();
        PropertyConfigDao propertyConfigDao = DaoManager.session(context).getPropertyConfigDao();

        // A property id of zero or less leaves all stored data unchanged.
        if (pushAdvertData != null && pushAdvertData.getPropertyId() > 0) {
            // Held for the whole replacement, so beacon lookups never see the gap between deleting
            // and reinserting beacon rows.
            synchronized (context) {

                // split the push adverts into those targeted at the user and those that are not
                List<List<ContentView>> segments = organisePushAdvertsBasedOnIsUserTarget(context, pushAdvertData.getPropertyId(), pushAdvertData.getPushAdverts());
                List<Content> pushAdverts = new LinkedList<>();

                // Only targeted adverts get their shown timestamps restored from PushMetaData, so
                // an advert pushed before the refresh stays seen; untargeted ones are converted as
                // given.
                pushAdverts.addAll(populateShownTimestamps(ContentView.toContentItems(segments.get(0), true)));
                pushAdverts.addAll(ContentView.toContentItems(segments.get(1), false));

                //insert the new items
                ContentDbService contentDbService = new ContentDbService(context);
                contentDbService.populateFeedItemsWithCachedUserFavouriteTimes(pushAdverts);
                contentDbService.insertOrUpdate(pushAdverts);

                //remove the old beacon_advert items
                beaconAdvertDao.deleteInTx(
                        beaconAdvertDao.queryBuilder().where(BeaconAdvertDao.Properties.PropertyId.eq(pushAdvertData.getPropertyId())).list());

                // All beacon rows for the property were dropped above and are rebuilt only from
                // targeted adverts. Untargeted adverts are therefore stored as Content but cannot
                // be reached through a beacon.
                if (segments.get(0).size() > 0) {
                    beaconAdvertDao.insertInTx(generateBeaconAdvertData(segments.get(0)));
                }

                // Loads the property's config or creates one. The interval and hour bounds are
                // overwritten only when the download includes a config, and the row is written
                // either way.
                PropertyConfig config = propertyConfigDao.load(pushAdvertData.getPropertyId());

                if (config == null) {
                    config = new PropertyConfig();
                    config.setPropertyId(pushAdvertData.getPropertyId());
                }

                if (pushAdvertData.getPropertyConfig() != null) {
                    config.setMinNotificationShowInterval(pushAdvertData.getPropertyConfig().getMinimumNotificationIntervalWait());

                    config.setTimeBasedNotifStartHourId(pushAdvertData.getPropertyConfig().getPushStartHourId());
                    config.setTimeBasedNotifEndHourId(pushAdvertData.getPropertyConfig().getPushEndHourId());
                }

                propertyConfigDao.insertOrReplace(config);
            }
        }
    }



    @Override
    public Collection<Content> getActiveUnseenPushAdverts(long propertyId) throws DaoManager.DbMainThreadInitException {

        ContentDao contentDao = DaoManager.session(context).getContentDao();

        // Unseen means a shown timestamp of zero or less, which is the value
        // populateShownTimestamps gives adverts with no PushMetaData.
        WhereCondition whereCondition = ContentDao.Properties.PushTimestampShown.le(0); //unseen

        QueryBuilder<Content> queryBuilder = contentDao.queryBuilder();

        // Items whose end time is at or after now count as active. Start time is not checked, so
        // adverts that have not started yet are included.
        whereCondition = queryBuilder.and(whereCondition,
                // active
                ContentDao.Properties.EndTime.ge(DateUtil.getTimeInMs()),
                // push is a push_type item
                ContentDao.Properties.PushType.eq(PushType.push.toString()));

        // if user has documented their property id
        if (propertyId > 0) {
            // Without a positive property id this filter is left out, and adverts from every
            // property are returned.
            whereCondition = queryBuilder.and(whereCondition, ContentDao.Properties.PropertyId.eq(propertyId));
        }
        return queryBuilder.where(whereCondition).list();
    }

    /**
     * Emits one row per pair of advert and beacon id, e.g. an advert listing two beacon ids yields
     * two rows keyed by BeaconAdvert.generateKey. Adverts with no beacon ids yield none.
     */
    private List<BeaconAdvert> generateBeaconAdvertData(List<ContentView> pushAdverts) {

        List<BeaconAdvert> beaconAdverts = new ArrayList<>();

        if (pushAdverts != null) {
            for (ContentView pushAdvert: pushAdverts) {
                if (pushAdvert.getBeaconFullIds() != null) {
                    for (String fullBeaconId : pushAdvert.getBeaconFullIds()) {
                        BeaconAdvert beaconAdvert = new BeaconAdvert();
                        beaconAdvert.setContentId(pushAdvert.getContentId());
                        beaconAdvert.setBeaconAdvertKey(BeaconAdvert.generateKey(fullBeaconId, pushAdvert.getContentId()));
                        beaconAdvert.setPropertyId(pushAdvert.getPropertyId());
                        beaconAdvert.setBeaconFullId(fullBeaconId);

                        beaconAdverts.add(beaconAdvert);
                    }
                }
            }
        }
        return beaconAdverts;
    }

    /**
     * Segregate the pushAdvert items between the targeted and the untargeted segments of the user
     * @return a list holding the user targeted push adverts first and the non targeted ones second
     */
    public List<List<ContentView>> organisePushAdvertsBasedOnIsUserTarget(Context context, long propertyId, List<ContentView> pushAdvertViews) {
        //store the result of the organisation of the pushAdvert segregation
        List<ContentView> userTargetedPushAdverts = new LinkedList<ContentView>();
        List<ContentView> notTargetedPushAdverts = new LinkedList<ContentView>();
        // The result always holds exactly two lists, targeted at index 0 and untargeted at index
        // 1, even for empty input or after the exception below. setPushAdvertData relies on this
        // when it calls get(0) and get(1).
        List<List<ContentView>> result = new LinkedList<List<ContentView>>();
        result.add(userTargetedPushAdverts);
        result.add(notTargetedPushAdverts);

        try {
            if (pushAdvertViews != null && pushAdvertViews.size() > 0) {

                UserPropertySegmentManager userPropertySegmentManager =
                        new UserPropertySegmentManager(context);

                // get the current segments held by the current user at the scanned property
                Set<String> currentUserSegments = userPropertySegmentManager.getSegments(propertyId);

                for (ContentView pushAdvertView: pushAdvertViews) {
                    // A target result puts the advert in the first list whatever its don't-show
                    // setting. A non-target that falls in a don't-show segment is left out of both
                    // lists.
                    UserPropertySegmentResult userPropertySegmentResult = userPropertySegmentManager
                            .isUserTarget(propertyId, pushAdvertView.getTargetSegment(),
                                    pushAdvertView.getDontShowSegments(),
                                    currentUserSegments);

                    // allocate segregated push adverts to resulting lists
                    if (userPropertySegmentResult.isTarget()) {
                        userTargetedPushAdverts.add(pushAdvertView);
                    }
                    else if (!userPropertySegmentResult.isDontShowSegment()) { // those that are not targeted
                        notTargetedPushAdverts.add(pushAdvertView);
                    }
                }

            }
        } catch (DaoManager.DbMainThreadInitException ex) {
            // return whatever has been organised so far
        }

        return result;
    }

    /**
     * Restores shown timestamps by content id from at most 100 PushMetaData rows with a positive
     * timestamp. Adverts with no match get 0 and so count as unseen.
     */
    private List<Content> populateShownTimestamps(List<Content> pushAdverts) throws DaoManager.DbMainThreadInitException {

        // for every updates, this method will populate time shown of the push notifications
        if (pushAdverts != null && pushAdverts.size() > 0) {
            // LIMIT 100
            List<PushMetaData> pushMetaDataList = DaoManager.session(context)
                    .getPushMetaDataDao().queryBuilder().limit(100)
                    .where(PushMetaDataDao.Properties.PushShownTimestamp.gt(0))
                    .list();

            // With no such rows, the adverts are returned untouched and keep whatever timestamps
            // they arrived with.
            if (pushMetaDataList != null && pushMetaDataList.size() > 0) {
                Map<String, Long> pushShownMap = new HashMap<>();

                for (PushMetaData pushMetaData: pushMetaDataList) {
                    // If a content id appears in several rows, the row that comes later in query
                    // order wins.
                    pushShownMap.put(pushMetaData.getContentId(), pushMetaData.getPushShownTimestamp());
                }

                for (Content pushAdvert: pushAdverts) {
                    // Adverts without a content id keep their current timestamp.
                    if (pushAdvert.getContentId() != null) {
                        Long timeShown = pushShownMap.get(pushAdvert.getContentId());

                        if (timeShown == null) {
                            timeShown = 0L;
                        }
                        pushAdvert.setPushTimestampShown(timeShown);
                    }
                }
            }
        }

        return pushAdverts;
    }
}
