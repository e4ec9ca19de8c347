/*
 * Maps PropertyConfig objects to and from the PROPERTY_CONFIG table for greenDAO's AbstractDao,
 * keyed by the long propertyId. The column positions in Properties, the column order in
 * createTable, the cursor offsets in readEntity and the 1-based parameters in bindValues all
 * follow one order, so adding or moving a column means changing all four together. Nullable
 * wrapper fields map to nullable INTEGER columns.
 */
package com.mibedor.wander.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "PROPERTY_CONFIG".
*/
public class PropertyConfigDao extends AbstractDao<PropertyConfig, Long> {

    public static final String TABLENAME = "PROPERTY_CONFIG";

    /**
     * Properties of entity PropertyConfig.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Index 0 and the true flag mark the primary key; each index is the column's position in
         * createTable and its offset in readEntity.
         */
        public final static Property PropertyId = new Property(0, long.class, "propertyId", true, "PROPERTY_ID");
        public final static Property MinNotificationShowInterval = new Property(1, Long.class, "minNotificationShowInterval", false, "MIN_NOTIFICATION_SHOW_INTERVAL");
        public final static Property TimeBasedNotifStartHourId = new Property(2, Integer.class, "timeBasedNotifStartHourId", false, "TIME_BASED_NOTIF_START_HOUR_ID");
        public final static Property TimeBasedNotifEndHourId = new Property(3, Integer.class, "timeBasedNotifEndHourId", false, "TIME_BASED_NOTIF_END_HOUR_ID");
    };


    public PropertyConfigDao(DaoConfig config) {
        super(config);
    }
    
    public PropertyConfigDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing schema does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // PROPERTY_ID is declared INTEGER PRIMARY KEY, which in SQLite makes it the table's rowid,
        // the value updateKeyAfterInsert writes back.
        db.execSQL("CREATE TABLE " + constraint + "'PROPERTY_CONFIG' (" +
                "'PROPERTY_ID' INTEGER PRIMARY KEY NOT NULL ," + // 0: propertyId
                "'MIN_NOTIFICATION_SHOW_INTERVAL' INTEGER," + // 1: minNotificationShowInterval
                "'TIME_BASED_NOTIF_START_HOUR_ID' INTEGER," + // 2: timeBasedNotifStartHourId
                "'TIME_BASED_NOTIF_END_HOUR_ID' INTEGER);"); // 3: timeBasedNotifEndHourId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PROPERTY_CONFIG'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PropertyConfig entity) {
        // Clears earlier bindings first because a null field skips its bind below; without this, a
        // reused statement would keep the previous entity's value instead of writing NULL.
        stmt.clearBindings();
        // Statement parameters are 1-based, so property index n binds at n + 1.
        stmt.bindLong(1, entity.getPropertyId());
 
        Long minNotificationShowInterval = entity.getMinNotificationShowInterval();
        if (minNotificationShowInterval != null) {
            stmt.bindLong(2, minNotificationShowInterval);
        }
 
        Integer timeBasedNotifStartHourId = entity.getTimeBasedNotifStartHourId();
        if (timeBasedNotifStartHourId != null) {
            stmt.bindLong(3, timeBasedNotifStartHourId);
        }
 
        Integer timeBasedNotifEndHourId = entity.getTimeBasedNotifEndHourId();
        if (timeBasedNotifEndHourId != null) {
            stmt.bindLong(4, timeBasedNotifEndHourId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PropertyConfig readEntity(Cursor cursor, int offset) {
        // Checks isNull before each nullable column because getLong and getInt return primitives
        // and cannot report NULL as null.
        PropertyConfig entity = new PropertyConfig(
            cursor.getLong(offset + 0), // propertyId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // minNotificationShowInterval
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // timeBasedNotifStartHourId
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) // timeBasedNotifEndHourId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PropertyConfig entity, int offset) {
        // Overwrites every field of the given entity from the same column positions, resetting
        // nullable fields to null when their columns are NULL.
        entity.setPropertyId(cursor.getLong(offset + 0));
        entity.setMinNotificationShowInterval(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setTimeBasedNotifStartHourId(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setTimeBasedNotifEndHourId(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PropertyConfig entity, long rowId) {
        // Because PROPERTY_ID is the rowid, the insert's rowId is the key; inserting an entity
        // with propertyId 42 yields rowId 42, which is stored back unchanged.
        entity.setPropertyId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PropertyConfig entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getPropertyId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Tells the base class that entities of this type may be changed in place, as
        // updateKeyAfterInsert and readEntity with an entity argument do.
        return true;
    }
    
}
