/*
 * Reads and writes feed Content and user favourites through a greenDAO session fetched from
 * DaoManager on each call, so the service holds only the Context. Favouriting keeps two records in
 * step: a UserFavorite row keyed by content id and the favoriteTimestamp on the Content row, where
 * 0 means not favourited. Paged queries return a Response whose hasNoMoreItems flag comes from the
 * total count, capped at MAX_FEED_ITEMS. populateFeedItemsWithCachedUserFavouriteTimes copies
 * stored favourite times onto Content objects, and deleteNonFavouriteContentItems removes Content
 * with a timestamp of 0 or below.
 */
package com.mibedor.wander.content;

import android.content.Context;

import com.mibedor.android.util.DateUtil;
import com.mibedor.wander.dao.Content;
import com.mibedor.wander.dao.ContentDao;
import com.mibedor.wander.dao.DaoManager;
import com.mibedor.wander.dao.DaoManager.DbMainThreadInitException;
import com.mibedor.wander.dao.UserFavorite;
import com.mibedor.wander.dao.UserFavoriteDao;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentDbService {
	/**
	 * Paging cap: once start + limit reaches 1000, hasNoMoreItems is true even if more rows exist.
	 * It also limits how many favourites are read when times are populated.
	 */
	private static final int MAX_FEED_ITEMS = 1000;
	private final Context mContext;

	public ContentDbService(Context context) {
		mContext = context;
	}
	
	/**
	 * Returns null for a null id or when no row has that key.
	 */
	public Content getContentItem(String contentId) throws DbMainThreadInitException {
		Content contentItem = null;
		if (contentId != null) {
			contentItem = DaoManager.session(mContext).getContentDao().load(contentId);
		}
		return contentItem;
	}
	
	public void updateContent(Content content) throws DbMainThreadInitException {
		if (content != null && content.getContentId() != null) {
			DaoManager.session(mContext).getContentDao().insertOrReplace(content);
		}
	}

	/**
	 * Sets the timestamp on the given object and writes or deletes its UserFavorite row. It then
	 * saves the Content itself so both tables agree. A null content does nothing.
	 */
	public void changeFavouriteState(Content content, boolean favouriteState, long favouriteTimeStamp) throws DbMainThreadInitException {
		if (content != null) {
			UserFavoriteDao userFavouriteDao = DaoManager.session(mContext).getUserFavoriteDao();
			if (favouriteState) { // Favourite it
				content.setFavoriteTimestamp(favouriteTimeStamp);// Update
				UserFavorite userFavoriteItem = new UserFavorite(content.getContentId(), favouriteTimeStamp);
				userFavouriteDao.insertOrReplace(userFavoriteItem);
			} else { // Unfavourite it
				content.setFavoriteTimestamp(0);// Update
				userFavouriteDao.deleteByKey(content.getContentId());
			}
			// Update feedItem
			insertOrUpdate(content);
		}
	}

	/**
	 * An id with no stored Content loads null, which the other overload treats as a no-op.
	 */
	public void changeFavouriteState(String contentId, boolean favouriteState, long favouriteTimeStamp) throws DbMainThreadInitException {
		Content content = getContentItem(contentId);
		changeFavouriteState(content, favouriteState, favouriteTimeStamp);
	}

	/**
	 * Counts only rows with FavoriteTimestamp above 0, before offset and limit apply, and returns
	 * the page newest favourite first. Example: start 20, limit 10 and 25 favourites give 30 >=
	 * 25, so hasNoMoreItems is true.
	 */
	public Response getFavoriteFeedItems(int start, int limit) throws DbMainThreadInitException {
		QueryBuilder<Content> queryBuilder = DaoManager.session(mContext).getContentDao().queryBuilder();

		queryBuilder.where(ContentDao.Properties.FavoriteTimestamp.gt(0));

		long totals = queryBuilder.count();

		List<Content> list = queryBuilder.offset(start).limit(limit).orderDesc(ContentDao.Properties.FavoriteTimestamp).list();

		return new Response(list, (start + limit >= MAX_FEED_ITEMS || start + limit >= totals));
	}

	/**
	 * Pages all Content, newest StartTime first, with no type, category or time-window filter.
	 */
	public Response getAllFeedItems(int start, int limit) throws DbMainThreadInitException {
		QueryBuilder<Content> queryBuilder = DaoManager.session(mContext).getContentDao().queryBuilder();

		long totals = queryBuilder.count();

		List<Content> list = queryBuilder.offset(start).limit(limit).orderDesc(ContentDao.Properties.StartTime).list();

		return new Response(list, (start + limit >= MAX_FEED_ITEMS || start + limit >= totals));
	}

	/**
	 * With a type, results are limited to that type and to items live now (StartTime at or before
	 * now, EndTime after it). The conditions passed to where are ANDed together. A null or empty
	 * category collection applies no category filter. A null type falls back to getAllFeedItems,
	 * which has no time window.
	 */
	public Response getFeedItemsByType(int start, int limit, String contentType, Collection<String> supportedCategories) throws DbMainThreadInitException {
		Response result = null;
		if (contentType != null) {
			QueryBuilder<Content> queryBuilder = DaoManager.session(mContext).getContentDao().queryBuilder();
			
			WhereCondition whereTypeCondition = ContentDao.Properties.ContentType.eq(contentType);
			WhereCondition whereStartTimeCondition = ContentDao.Properties.StartTime.le(DateUtil.getTimeInMs());
			WhereCondition whereEndTimeCondition = ContentDao.Properties.EndTime.gt(DateUtil.getTimeInMs());

			if (supportedCategories != null && supportedCategories.size() > 0) {
				WhereCondition subWhereCondition = ContentDao.Properties.Category.in(supportedCategories);
				queryBuilder.where(subWhereCondition, whereTypeCondition, whereStartTimeCondition, whereEndTimeCondition);
			} else {
				queryBuilder.where(whereTypeCondition, whereStartTimeCondition, whereEndTimeCondition);
			}

			long totals = queryBuilder.count();

			List<Content> list = queryBuilder.offset(start).limit(limit).orderDesc(ContentDao.Properties.StartTime).list();

			result = new Response(list, (start + limit >= MAX_FEED_ITEMS || start + limit >= totals));

		} else { // contentType is null
			result = getAllFeedItems(start, limit);
		}
		return result;
	}

	/**
	 * Loads up to MAX_FEED_ITEMS favourites into an id-to-time map. It then sets each item's
	 * favoriteTimestamp from the map, or 0 where the id is absent, and leaves items with a null id
	 * alone. If no favourite has a time above 0, the list comes back untouched with its old
	 * timestamps. The list is changed in place and returned.
	 */
	public List<Content> populateFeedItemsWithCachedUserFavouriteTimes(List<Content> articleList) throws DbMainThreadInitException {
		if (articleList != null && articleList.size() > 0) {
			// Find feedItems which used to be favourited.
			UserFavoriteDao userFavouriteDao = DaoManager.session(mContext).getUserFavoriteDao();
			List<UserFavorite> userFavouriteItems = userFavouriteDao.queryBuilder().limit(MAX_FEED_ITEMS).where(UserFavoriteDao.Properties.FavoriteTimestamp.gt(0)).list();
			if (userFavouriteItems != null && userFavouriteItems.size() > 0) {
				Map<String, Long> userFavouritedMap = new HashMap<String, Long>();
				for (UserFavorite userFavouriteItem : userFavouriteItems) {
					// A repeated article id keeps the last timestamp read.
					userFavouritedMap.put(userFavouriteItem.getArticleId(), userFavouriteItem.getFavoriteTimestamp());
				}

				// Populate integrated articleList with favourited time.
				for (Content item : articleList) {
					if (item.getContentId() != null) {
						Long timeFavourited = userFavouritedMap.get(item.getContentId());
						if (timeFavourited == null) {
							timeFavourited = 0L;
						}
						item.setFavoriteTimestamp(timeFavourited);
					}
				}
			}
		}

		return articleList;
	}

	public void deleteNonFavouriteContentItems() throws DbMainThreadInitException {
		ContentDao contentDao = DaoManager.session(mContext).getContentDao();
		QueryBuilder<Content> queryBuilder = contentDao.queryBuilder();
		// Removes every Content with FavoriteTimestamp 0 or below in one SQL delete. Entities
		// already loaded by the session stay in its cache.
		DeleteQuery<Content> deleteQuery = queryBuilder.where(ContentDao.Properties.FavoriteTimestamp.le(0)).buildDelete();
		deleteQuery.executeDeleteWithoutDetachingEntities();
	}

	public void insertOrUpdate(Content item) throws DbMainThreadInitException {
		if (item != null) {
			insertOrUpdate(Arrays.asList(item));
		}
	}

	/**
	 * Writes all items in one transaction and replaces rows that have the same key. A null list
	 * writes nothing.
	 */
	public void insertOrUpdate(List<Content> feedItemList) throws DbMainThreadInitException {
		ContentDao contentDao = DaoManager.session(mContext).getContentDao();

		if (feedItemList != null) {
			contentDao.insertOrReplaceInTx(feedItemList);
		}
	}

	/**
	 * One page of results plus the end-of-paging flag. The no-argument constructor leaves contents
	 * null and the flag false.
	 */
	public static class Response {
		private List<Content> contents;
		private boolean hasNoMoreItems;

		public Response() {
		}

		public Response(List<Content> contents, boolean hasNoMoreItems) {
			this.contents = contents;
			this.hasNoMoreItems = hasNoMoreItems;
		}

		public List<Content> getContents() {
			return contents;
		}

		public void setContents(List<Content> contents) {
			this.contents = contents;
		}

		public boolean hasNoMoreItems() {
			return hasNoMoreItems;
		}

	}

	/**
	 * Deletes by primary key in one transaction. Null or empty input returns before a session is
	 * fetched.
	 */
	public void deleteContentItems(List<String> contentIds) throws DbMainThreadInitException {
		if(contentIds != null && contentIds.size() > 0){
			ContentDao contentDao = DaoManager.session(mContext).getContentDao();
			contentDao.deleteByKeyInTx(contentIds);
		}
	}

}
