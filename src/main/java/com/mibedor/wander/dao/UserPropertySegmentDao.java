/*
 * Maps UserPropertySegment objects to the USER_PROPERTY_SEGMENT table through greenDAO's
 * AbstractDao, keyed by the propertySegmentKey string. PROPERTY_ID and SEGMENT may be NULL and are
 * bound or read only when present, while SUB_SEGMENT is a NOT NULL integer holding the boolean.
 * Column order in Properties, createTable, bindValues and readEntity must stay aligned.
 */
package com.mibedor.wander.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "USER_PROPERTY_SEGMENT".
*/
public class UserPropertySegmentDao extends AbstractDao<UserPropertySegment, String> {

    public static final String TABLENAME = "USER_PROPERTY_SEGMENT";

    /**
     * Properties of entity UserPropertySegment.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property PropertySegmentKey = new Property(0, String.class, "propertySegmentKey", true, "PROPERTY_SEGMENT_KEY");
        public final static Property PropertyId = new Property(1, Long.class, "propertyId", false, "PROPERTY_ID");
        public final static Property Segment = new Property(2, String.class, "segment", false, "SEGMENT");
        /**
         * Declared as boolean here while its column is INTEGER; the conversion happens in
         * bindValues and readEntity.
         */
        public final static Property SubSegment = new Property(3, boolean.class, "subSegment", false, "SUB_SEGMENT");
    };


    public UserPropertySegmentDao(DaoConfig config) {
        super(config);
    }
    
    public UserPropertySegmentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The key is TEXT, so it is not the rowid; PROPERTY_ID here is a plain nullable column,
        // not a key.
        db.execSQL("CREATE TABLE " + constraint + "'USER_PROPERTY_SEGMENT' (" +
                "'PROPERTY_SEGMENT_KEY' TEXT PRIMARY KEY NOT NULL ," + // 0: propertySegmentKey
                "'PROPERTY_ID' INTEGER," + // 1: propertyId
                "'SEGMENT' TEXT," + // 2: segment
                "'SUB_SEGMENT' INTEGER NOT NULL );"); // 3: subSegment
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER_PROPERTY_SEGMENT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UserPropertySegment entity) {
        // Clearing first matters because propertyId and segment are skipped when null; an unbound
        // parameter then writes NULL instead of a stale value from the last entity.
        stmt.clearBindings();
        // propertySegmentKey must be set before saving, since bindString does not accept null and
        // the column is NOT NULL; for a key from generateKey this means propertyId above 0 and a
        // non-null segment id.
        stmt.bindString(1, entity.getPropertySegmentKey());
 
        Long propertyId = entity.getPropertyId();
        if (propertyId != null) {
            stmt.bindLong(2, propertyId);
        }
 
        String segment = entity.getSegment();
        if (segment != null) {
            stmt.bindString(3, segment);
        }
        // Writes true as 1 and false as 0.
        stmt.bindLong(4, entity.getSubSegment() ? 1L: 0L);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserPropertySegment readEntity(Cursor cursor, int offset) {
        // NULL PROPERTY_ID and SEGMENT come back as null, and SUB_SEGMENT becomes true for any
        // nonzero value, so a stored 2 also reads as true.
        UserPropertySegment entity = new UserPropertySegment(
            cursor.getString(offset + 0), // propertySegmentKey
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // propertyId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // segment
            cursor.getShort(offset + 3) != 0 // subSegment
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserPropertySegment entity, int offset) {
        // Overwrites all four fields of the given entity, with the same null and boolean handling
        // as the constructor path above.
        entity.setPropertySegmentKey(cursor.getString(offset + 0));
        entity.setPropertyId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setSegment(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSubSegment(cursor.getShort(offset + 3) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(UserPropertySegment entity, long rowId) {
        // The text key is supplied by the entity, so rowId is ignored and the existing key
        // returned.
        return entity.getPropertySegmentKey();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(UserPropertySegment entity) {
        // A null entity yields a null key.
        if(entity != null) {
            return entity.getPropertySegmentKey();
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
