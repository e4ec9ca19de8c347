/*
 * Maps PushMetaData objects to the PUSH_META_DATA table through greenDAO's AbstractDao, keyed by
 * the contentId string. Both columns are NOT NULL, so bindValues binds both unconditionally and
 * readEntity reads them without null checks. Column order is the same in Properties, createTable,
 * bindValues and readEntity.
 */
package com.mibedor.wander.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "PUSH_META_DATA".
*/
public class PushMetaDataDao extends AbstractDao<PushMetaData, String> {

    public static final String TABLENAME = "PUSH_META_DATA";

    /**
     * Properties of entity PushMetaData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property ContentId = new Property(0, String.class, "contentId", true, "CONTENT_ID");
        public final static Property PushShownTimestamp = new Property(1, long.class, "pushShownTimestamp", false, "PUSH_SHOWN_TIMESTAMP");
    };


    public PushMetaDataDao(DaoConfig config) {
        super(config);
    }
    
    public PushMetaDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // CONTENT_ID is a TEXT primary key, so the rowid SQLite assigns on insert is separate from
        // the key.
        db.execSQL("CREATE TABLE " + constraint + "'PUSH_META_DATA' (" +
                "'CONTENT_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: contentId
                "'PUSH_SHOWN_TIMESTAMP' INTEGER NOT NULL );"); // 1: pushShownTimestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PUSH_META_DATA'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PushMetaData entity) {
        // Cleared first so no value from a previous use of this statement survives.
        stmt.clearBindings();
        // contentId must be non-null: Android's SQLiteStatement.bindString rejects a null value,
        // and the column is NOT NULL anyway.
        stmt.bindString(1, entity.getContentId());
        stmt.bindLong(2, entity.getPushShownTimestamp());
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PushMetaData readEntity(Cursor cursor, int offset) {
        PushMetaData entity = new PushMetaData(
            cursor.getString(offset + 0), // contentId
            cursor.getLong(offset + 1) // pushShownTimestamp
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PushMetaData entity, int offset) {
        // Overwrites both fields of the passed entity from the row at offset.
        entity.setContentId(cursor.getString(offset + 0));
        entity.setPushShownTimestamp(cursor.getLong(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(PushMetaData entity, long rowId) {
        // Ignores rowId because the key is the contentId the caller supplied, which the insert
        // does not change; an entity with contentId "a1" stored as rowid 3 still has key "a1".
        return entity.getContentId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(PushMetaData entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getContentId();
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
