/*
 * Maps BeaconArea objects to and from rows of the BEACON_AREA SQLite table for the greenDAO
 * AbstractDao base class, which makes the calls below. createTable and dropTable run the schema
 * statements. bindValues writes an entity's fields into an insert or update statement in column
 * order. readKey and both readEntity overloads read a cursor row back, starting at a given column
 * offset. The ordinals in Properties, the CREATE TABLE column order, the bind indexes (each one
 * higher than the ordinal) and the cursor offsets are matched only by position, so they must stay
 * aligned.
 */
package com.mibedor.wander.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class BeaconAreaDao extends AbstractDao<BeaconArea, Long> {

    public static final String TABLENAME = "BEACON_AREA";

    /**
     * Properties of entity BeaconArea.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, stored in the "_id" column, read at cursor offset 0 and
         * bound at statement index 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FloorMapXYStr = new Property(1, String.class, "floorMapXYStr", false, "FLOOR_MAP_XYSTR");
        public final static Property BeaconFullId = new Property(2, String.class, "beaconFullId", false, "BEACON_FULL_ID");
        public final static Property AreaId = new Property(3, Long.class, "areaId", false, "AREA_ID");
        /**
         * Path and Stat are primitive booleans, stored as INTEGER NOT NULL holding 1 or 0.
         */
        public final static Property Path = new Property(4, boolean.class, "path", false, "PATH");
        public final static Property Stat = new Property(5, boolean.class, "stat", false, "STAT");
        public final static Property AreaType = new Property(6, String.class, "areaType", false, "AREA_TYPE");
    };


    public BeaconAreaDao(DaoConfig config) {
        super(config);
    }
    
    public BeaconAreaDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement starts "CREATE TABLE IF NOT EXISTS 'BEACON_AREA'",
        // so running it against an existing table does nothing instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'BEACON_AREA' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'FLOOR_MAP_XYSTR' TEXT," + // 1: floorMapXYStr
                "'BEACON_FULL_ID' TEXT," + // 2: beaconFullId
                "'AREA_ID' INTEGER," + // 3: areaId
                "'PATH' INTEGER NOT NULL ," + // 4: path
                "'STAT' INTEGER NOT NULL ," + // 5: stat
                "'AREA_TYPE' TEXT NOT NULL );"); // 6: areaType
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'BEACON_AREA'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, BeaconArea entity) {
        // Clearing first makes any field skipped below for being null bind as NULL, rather than
        // keeping a value bound by an earlier use of the same statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves _id unbound (NULL), so SQLite assigns the row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String floorMapXYStr = entity.getFloorMapXYStr();
        if (floorMapXYStr != null) {
            stmt.bindString(2, floorMapXYStr);
        }
 
        String beaconFullId = entity.getBeaconFullId();
        if (beaconFullId != null) {
            stmt.bindString(3, beaconFullId);
        }
 
        Long areaId = entity.getAreaId();
        if (areaId != null) {
            stmt.bindLong(4, areaId);
        }
        stmt.bindLong(5, entity.getPath() ? 1L: 0L);
        stmt.bindLong(6, entity.getStat() ? 1L: 0L);
        // areaType is bound with no null check, matching its NOT NULL column.
        stmt.bindString(7, entity.getAreaType());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin; with offset 0 the key is
        // column 0, and with offset 7 it is column 7.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BeaconArea readEntity(Cursor cursor, int offset) {
        // Nullable columns check isNull first because getLong and getString on NULL would not give
        // a Java null; for the flags, any nonzero value reads as true.
        BeaconArea entity = new BeaconArea( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // floorMapXYStr
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // beaconFullId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // areaId
            cursor.getShort(offset + 4) != 0, // path
            cursor.getShort(offset + 5) != 0, // stat
            cursor.getString(offset + 6) // areaType
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BeaconArea entity, int offset) {
        // Same column mapping as the constructor form above, but overwrites the fields of an
        // existing instance instead of creating one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFloorMapXYStr(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBeaconFullId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAreaId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setPath(cursor.getShort(offset + 4) != 0);
        entity.setStat(cursor.getShort(offset + 5) != 0);
        entity.setAreaType(cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(BeaconArea entity, long rowId) {
        // Copies the row id SQLite assigned into the entity, so later key-based calls on it
        // address the inserted row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BeaconArea entity) {
        // A null entity yields a null key rather than a NullPointerException.
        if(entity != null) {
            return entity.getId();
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
