/*
 * AreaDao maps Area objects to the AREA table through greenDAO's AbstractDao, keyed by the long ID
 * column. Four things must agree column by column: the Properties ordinals, the column order in
 * CREATE TABLE, the 1-based bind positions in bindValues (ordinal plus one) and the cursor offsets
 * read in both readEntity methods. Adding or moving a column means changing all four together.
 * Only the string fields of Area are stored; parsed forms such as the label list are never bound.
 */
package com.mibedor.wander.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "AREA".
*/
public class AreaDao extends AbstractDao<Area, Long> {

    public static final String TABLENAME = "AREA";

    /**
     * Properties of entity Area.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 and the primary-key flag make Id the entity key; each ordinal is also the
         * column's distance from the first of this entity's columns in a cursor.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "ID");
        public final static Property DisplayName = new Property(1, String.class, "displayName", false, "DISPLAY_NAME");
        public final static Property Type = new Property(2, String.class, "type", false, "TYPE");
        public final static Property SvgPath = new Property(3, String.class, "svgPath", false, "SVG_PATH");
        public final static Property FloorId = new Property(4, String.class, "floorId", false, "FLOOR_ID");
        public final static Property NePointStr = new Property(5, String.class, "nePointStr", false, "NE_POINT_STR");
        public final static Property SwPointStr = new Property(6, String.class, "swPointStr", false, "SW_POINT_STR");
        public final static Property ZoneId = new Property(7, long.class, "zoneId", false, "ZONE_ID");
        public final static Property PolygonsJson = new Property(8, String.class, "polygonsJson", false, "POLYGONS_JSON");
        public final static Property AreaTextsJson = new Property(9, String.class, "areaTextsJson", false, "AREA_TEXTS_JSON");
    };


    public AreaDao(DaoConfig config) {
        super(config);
    }
    
    public AreaDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing on an existing table, so it can run on every
        // start without error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'AREA' (" + //
                "'ID' INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "'DISPLAY_NAME' TEXT," + // 1: displayName
                "'TYPE' TEXT," + // 2: type
                "'SVG_PATH' TEXT," + // 3: svgPath
                "'FLOOR_ID' TEXT," + // 4: floorId
                "'NE_POINT_STR' TEXT," + // 5: nePointStr
                "'SW_POINT_STR' TEXT," + // 6: swPointStr
                "'ZONE_ID' INTEGER NOT NULL ," + // 7: zoneId
                "'POLYGONS_JSON' TEXT," + // 8: polygonsJson
                "'AREA_TEXTS_JSON' TEXT);"); // 9: areaTextsJson
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'AREA'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Area entity) {
        // Compiled statements are reused across entities; clearing first makes each null field
        // skipped below bind as SQL NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
        // id and zoneId are primitives, so they are always bound; an Area built with the no-arg
        // constructor is written with ID 0.
        stmt.bindLong(1, entity.getId());
 
        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(2, displayName);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }
 
        String svgPath = entity.getSvgPath();
        if (svgPath != null) {
            stmt.bindString(4, svgPath);
        }
 
        String floorId = entity.getFloorId();
        if (floorId != null) {
            stmt.bindString(5, floorId);
        }
 
        String nePointStr = entity.getNePointStr();
        if (nePointStr != null) {
            stmt.bindString(6, nePointStr);
        }
 
        String swPointStr = entity.getSwPointStr();
        if (swPointStr != null) {
            stmt.bindString(7, swPointStr);
        }
        stmt.bindLong(8, entity.getZoneId());
 
        String polygonsJson = entity.getPolygonsJson();
        if (polygonsJson != null) {
            stmt.bindString(9, polygonsJson);
        }
 
        String areaTextsJson = entity.getAreaTextsJson();
        if (areaTextsJson != null) {
            stmt.bindString(10, areaTextsJson);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the ID column, the first of this entity's columns; offset is non-zero when
        // other columns come before them in the cursor.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Area readEntity(Cursor cursor, int offset) {
        // ID and ZONE_ID are read without isNull checks because the table declares both NOT NULL;
        // each text column is checked so a SQL NULL becomes a Java null.
        Area entity = new Area( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // displayName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // svgPath
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // floorId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // nePointStr
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // swPointStr
            cursor.getLong(offset + 7), // zoneId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // polygonsJson
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // areaTextsJson
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Area entity, int offset) {
        // Refreshes an existing object in place; setAreaTextsJson does not reset a label list
        // already cached by getAreaSVGTexts, so that list keeps its earlier contents.
        entity.setId(cursor.getLong(offset + 0));
        entity.setDisplayName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSvgPath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFloorId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setNePointStr(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSwPointStr(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setZoneId(cursor.getLong(offset + 7));
        entity.setPolygonsJson(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAreaTextsJson(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Area entity, long rowId) {
        // Because ID is an INTEGER PRIMARY KEY, SQLite's rowId is the ID value itself, so
        // inserting an Area with id 42 yields rowId 42 and the write-back leaves it unchanged.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Area entity) {
        // A null entity has no key; otherwise the primitive id is boxed, so an unsaved Area
        // reports 0, not null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Area exposes a setter for every column, which the in-place readEntity and
        // updateKeyAfterInsert rely on.
        return true;
    }
    
}
