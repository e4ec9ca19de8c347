/*
 * Holds one USER_FAVORITE row, an article id key and a long timestamp, read and written by
 * UserFavoriteDao.
 */
package com.mibedor.wander.dao;

/**
 * Entity mapped to table "USER_FAVORITE".
 */
public class UserFavorite {

    private String articleId;
    /**
     * Primitive, so it defaults to 0 and always fills the NOT NULL FAVORITE_TIMESTAMP column.
     */
    private long favoriteTimestamp;

    public UserFavorite() {
    }

    public UserFavorite(String articleId) {
        this.articleId = articleId;
    }

    public UserFavorite(String articleId, long favoriteTimestamp) {
        this.articleId = articleId;
        this.favoriteTimestamp = favoriteTimestamp;
    }

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public long getFavoriteTimestamp() {
        return favoriteTimestamp;
    }

    public void setFavoriteTimestamp(long favoriteTimestamp) {
        this.favoriteTimestamp = favoriteTimestamp;
    }
}
