/*
 * Maps UserFavorite objects to the USER_FAVORITE table through greenDAO's AbstractDao, keyed by
 * the articleId string. Each entity has two NOT NULL columns, bound in bindValues and read back in
 * readEntity at the positions listed in Properties.
 */
package com.mibedor.wander.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "USER_FAVORITE".
*/
public class UserFavoriteDao extends AbstractDao<UserFavorite, String> {

    public static final String TABLENAME = "USER_FAVORITE";

    /**
     * Properties of entity UserFavorite.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The true flag marks ARTICLE_ID as the primary key; index 0 is also its cursor offset and
         * parameter 1 in bindValues.
         */
        public final static Property ArticleId = new Property(0, String.class, "articleId", true, "ARTICLE_ID");
        public final static Property FavoriteTimestamp = new Property(1, long.class, "favoriteTimestamp", false, "FAVORITE_TIMESTAMP");
    };


    public UserFavoriteDao(DaoConfig config) {
        super(config);
    }
    
    public UserFavoriteDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // A TEXT primary key, so at most one row exists per articleId, and a second plain insert
        // of the same id violates the key.
        db.execSQL("CREATE TABLE " + constraint + "'USER_FAVORITE' (" +
                "'ARTICLE_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: articleId
                "'FAVORITE_TIMESTAMP' INTEGER NOT NULL );"); // 1: favoriteTimestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER_FAVORITE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UserFavorite entity) {
        // Resets every parameter before binding so a reused statement starts empty.
        stmt.clearBindings();
        // articleId must be non-null, since bindString rejects null.
        stmt.bindString(1, entity.getArticleId());
        stmt.bindLong(2, entity.getFavoriteTimestamp());
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserFavorite readEntity(Cursor cursor, int offset) {
        UserFavorite entity = new UserFavorite(
            cursor.getString(offset + 0), // articleId
            cursor.getLong(offset + 1) // favoriteTimestamp
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserFavorite entity, int offset) {
        // Refreshes an existing entity in place from the row at offset.
        entity.setArticleId(cursor.getString(offset + 0));
        entity.setFavoriteTimestamp(cursor.getLong(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(UserFavorite entity, long rowId) {
        // Returns articleId unchanged and ignores rowId, since the text key is set by the caller,
        // not generated by the insert.
        return entity.getArticleId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(UserFavorite entity) {
        // A null entity yields a null key.
        if(entity != null) {
            return entity.getArticleId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
