/*
 * Maps DbEvent to the DB_EVENT table for greenDAO. It creates and drops the table, binds an
 * entity's fields to an insert or update statement, and reads a row back from a cursor. Cursor
 * columns are read at offset plus each property's ordinal, while statement parameters are numbered
 * from 1, so the Properties ordinals, the CREATE column order and both index schemes must stay
 * aligned.
 */
package com.mibedor.android.adwalk.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "DB_EVENT".
*/
public class DbEventDao extends AbstractDao<DbEvent, Long> {

    public static final String TABLENAME = "DB_EVENT";

    /**
     * Properties of entity DbEvent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinals 0 to 3 are the column positions that readEntity and readKey add to the
         * cursor offset.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property EventType = new Property(1, String.class, "eventType", false, "EVENT_TYPE");
        public final static Property CreationTimestamp = new Property(2, long.class, "creationTimestamp", false, "CREATION_TIMESTAMP");
        public final static Property EventJson = new Property(3, String.class, "eventJson", false, "EVENT_JSON");
    };


    public DbEventDao(DaoConfig config) {
        super(config);
    }
    
    public DbEventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With AUTOINCREMENT, row ids are never reused after a delete. CREATION_TIMESTAMP is the
        // only NOT NULL column.
        db.execSQL("CREATE TABLE " + constraint + "'DB_EVENT' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'EVENT_TYPE' TEXT ," + // 1: eventType
                "'CREATION_TIMESTAMP' INTEGER NOT NULL ," + // 2: creationTimestamp
                "'EVENT_JSON' TEXT );"); // 3: eventJson
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Passing true makes the drop succeed even when the table is absent, which is what
        // DaoMaster's upgrade passes.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DB_EVENT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DbEvent entity) {
        // The statement is reused across entities, so the bindings are cleared first. A null field
        // left unbound then reads as NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 as NULL, so SQLite assigns the next row id on insert.
            stmt.bindLong(1, id);
        }
 
        String eventType = entity.getEventType();
        if (eventType != null) {
            stmt.bindString(2, eventType);
        }
        // The timestamp is a primitive long, so it is always bound.
        stmt.bindLong(3, entity.getCreationTimestamp());
 
        String eventJson = entity.getEventJson();
        if (eventJson != null) {
            stmt.bindString(4, eventJson);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets a row be read from a wider cursor whose columns for this table start at
        // that index.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DbEvent readEntity(Cursor cursor, int offset) {
        DbEvent entity = new DbEvent( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // eventType
            cursor.getLong(offset + 2), // creationTimestamp
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // eventJson
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DbEvent entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEventType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // The column is NOT NULL, so no null check is needed here, unlike the other columns.
        entity.setCreationTimestamp(cursor.getLong(offset + 2));
        entity.setEventJson(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DbEvent entity, long rowId) {
        // Writes the new row id back into the entity, so later updates and deletes of that object
        // target its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DbEvent entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Allows an existing row to be updated by its key.
        return true;
    }
    
}
