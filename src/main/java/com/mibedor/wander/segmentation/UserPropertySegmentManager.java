/*
 * Stores and queries the segments a user belongs to per property, each row keyed by property id
 * and segment id and flagged as main segment or sub-segment. Both add methods and removeSegment
 * lower-case ids with the US locale, so the same segment maps to the same key. isUserTarget
 * combines the stored set with show and don't-show lists to decide whether content targets the
 * user. Database access goes through DaoManager.session, which can throw
 * DbMainThreadInitException.
 */
package com.mibedor.wander.segmentation;

import android.content.Context;

import com.mibedor.android.util.CollectionUtil;
import com.mibedor.android.util.StringUtil;
import com.mibedor.wander.dao.DaoManager;
import com.mibedor.wander.dao.UserPropertySegment;
import com.mibedor.wander.dao.UserPropertySegmentDao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class UserPropertySegmentManager {
    /**
     * Added, with ALL_DISPLAY, to the user's set in isUserTarget so that lists naming either
     * marker can match every user.
     */
    public static final String ALL_ID = "__all__";
    public static final String ALL_DISPLAY = "ALL";

    private final Context context;

    public UserPropertySegmentManager(Context context) {
        this.context = context;
    }

    public void addUserSegement(long propertyId, String segmentId, boolean subSegment) throws DaoManager.DbMainThreadInitException {
        UserPropertySegmentDao userPropertySegmentDao = DaoManager.session(context).getUserPropertySegmentDao();
        // Blank ids and non-positive property ids are ignored silently; the DAO session is opened
        // first, so the exception can be thrown even then.
        if ((StringUtil.notNullorEmpty(segmentId) && propertyId > 0)) {
            segmentId = segmentId.toLowerCase(Locale.US);
            UserPropertySegment userPropertySegment = new UserPropertySegment(UserPropertySegment.generateKey(propertyId, segmentId));
            userPropertySegment.setPropertyId(propertyId);
            userPropertySegment.setSegment(segmentId);
            userPropertySegment.setSubSegment(subSegment);
            // insertOrReplace on the generated key makes a repeated add overwrite the row,
            // updating its sub-segment flag, rather than duplicate it.
            userPropertySegmentDao.insertOrReplace(userPropertySegment);
        }
    }

    public void addUserSegements(long propertyId, Collection<String> segmentIds, boolean subSegments) throws DaoManager.DbMainThreadInitException {
        UserPropertySegmentDao userPropertySegmentDao = DaoManager.session(context).getUserPropertySegmentDao();
        if ((segmentIds != null && propertyId > 0)) {
            List<UserPropertySegment> userPropertySegments = new ArrayList<>();

            for (String segmentId : segmentIds) {
                segmentId = segmentId.toLowerCase(Locale.US);
                UserPropertySegment userPropertySegment = new UserPropertySegment(UserPropertySegment.generateKey(propertyId, segmentId));
                userPropertySegment.setPropertyId(propertyId);
                userPropertySegment.setSegment(segmentId);
                userPropertySegment.setSubSegment(subSegments);
                userPropertySegments.add(userPropertySegment);
            }
            // All rows are written in one transaction; ids that repeat in the input share a key
            // and end as one row.
            userPropertySegmentDao.insertOrReplaceInTx(userPropertySegments);
        }
    }

    @NotNull
    public Set<String> getSegments(long propertyId) throws DaoManager.DbMainThreadInitException {
        UserPropertySegmentDao userPropertySegmentDao = DaoManager.session(context).getUserPropertySegmentDao();
        Set<String> segments = new HashSet<>();
        // Returns the stored ids, already lower-case, of both main and sub-segments; the set is
        // empty when the property has none.
        List<UserPropertySegment> userPropertySegments = userPropertySegmentDao.queryBuilder().where(UserPropertySegmentDao.Properties.PropertyId.eq(propertyId)).list();
        if (userPropertySegments != null) {
            for (UserPropertySegment userPropertySegment : userPropertySegments) {
                segments.add(userPropertySegment.getSegment());
            }
        }

        return segments;
    }

    @NotNull
    public Set<String> getSubSegments(long propertyId) throws DaoManager.DbMainThreadInitException {
        UserPropertySegmentDao userPropertySegmentDao = DaoManager.session(context).getUserPropertySegmentDao();
        Set<String> segments = new HashSet<>();
        // Filters on the sub-segment flag, so only ids added with subSegment true, such as tags
        // from answered questions, are returned.
        List<UserPropertySegment> userPropertySegments = userPropertySegmentDao.queryBuilder().where(UserPropertySegmentDao.Properties.PropertyId.eq(propertyId), UserPropertySegmentDao.Properties.SubSegment.eq(true)).list();
        if (userPropertySegments != null) {
            for (UserPropertySegment userPropertySegment : userPropertySegments) {
                segments.add(userPropertySegment.getSegment());
            }
        }

        return segments;
    }

    public UserPropertySegmentResult isUserTarget(long propertyId, Collection<String> showSegments, Collection<String> dontShowSegments, Set<String> userSegments) throws DaoManager.DbMainThreadInitException {
        UserPropertySegmentResult userPropertySegmentResult = new UserPropertySegmentResult();

        // When the caller passes a set, the markers are added to that set itself, so the caller's
        // set is changed.
        if (userSegments == null) {
            userSegments = getSegments(propertyId);
        }
        userSegments.add(ALL_DISPLAY);
        userSegments.add(ALL_ID);

        // An absent or empty show list lets everyone through; otherwise the helper must find a
        // match in the user set.
        userPropertySegmentResult.setShowSegment(showSegments == null || showSegments.size() == 0 || CollectionUtil.containsSingleItemCaseInsensitive(userSegments, showSegments));
        // An absent or empty don't-show list excludes no one.
        userPropertySegmentResult.setDontShowSegment(dontShowSegments != null && dontShowSegments.size() > 0 && CollectionUtil.containsSingleItemCaseInsensitive(userSegments, dontShowSegments));
        // Target needs show true and don't-show false: an empty show list with a null don't-show
        // list gives true, and a don't-show match gives false even when the show list also
        // matched.
        userPropertySegmentResult.setTarget(userPropertySegmentResult.isShowSegment() && !userPropertySegmentResult.isDontShowSegment());

        return userPropertySegmentResult;
    }

    public void removeSegment(long propertyId, String segmentId) throws DaoManager.DbMainThreadInitException {
        if (StringUtil.notNullorEmpty(segmentId) && propertyId > 0) {
            UserPropertySegmentDao userPropertySegmentDao = DaoManager.session(context).getUserPropertySegmentDao();
            String key = UserPropertySegment.generateKey(propertyId, segmentId.toLowerCase(Locale.US));
            userPropertySegmentDao.deleteByKey(key);
        }
    }

    public void removeSegments(long propertyId, boolean subSegments) throws DaoManager.DbMainThreadInitException {
        UserPropertySegmentDao userPropertySegmentDao = DaoManager.session(context).getUserPropertySegmentDao();
        List<UserPropertySegment> existingSegments = userPropertySegmentDao.queryBuilder().where(UserPropertySegmentDao.Properties.PropertyId.eq(propertyId), UserPropertySegmentDao.Properties.SubSegment.eq(subSegments)).list();
        // Deletes only this property's rows whose sub-segment flag equals the argument, in one
        // transaction; the other kind is untouched.
        userPropertySegmentDao.deleteInTx(existingSegments);
    }

}
