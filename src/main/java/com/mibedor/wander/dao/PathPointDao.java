/*
 * Maps PathPoint to the PATH_POINT table through greenDAO. Column positions 0 to 4 are fixed by
 * Properties and used alike by createTable, bindValues (as 1 to 5, since SQLite binding is
 * one-based) and both readEntity methods. The base class calls updateKeyAfterInsert and getKey to
 * keep an entity's id in step with its row.
 */
package com.mibedor.wander.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table PATH_POINT.
*/
public class PathPointDao extends AbstractDao<PathPoint, Long> {

    public static final String TABLENAME = "PATH_POINT";

    /**
     * Properties of entity PathPoint.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals here must match both the column order in createTable and the offsets read in
         * readEntity. The true flag marks id as the primary key.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "ID");
        public final static Property MapXYJson = new Property(1, String.class, "mapXYJson", false, "MAP_XYJSON");
        public final static Property FullBeaconIdsJson = new Property(2, String.class, "fullBeaconIdsJson", false, "FULL_BEACON_IDS_JSON");
        public final static Property ZoneIdsJson = new Property(3, String.class, "zoneIdsJson", false, "ZONE_IDS_JSON");
        public final static Property NeighbourScoreMapJson = new Property(4, String.class, "neighbourScoreMapJson", false, "NEIGHBOUR_SCORE_MAP_JSON");
    };


    public PathPointDao(DaoConfig config) {
        super(config);
    }
    
    public PathPointDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes ID SQLite's row id. The four JSON columns are plain nullable
        // TEXT.
        db.execSQL("CREATE TABLE " + constraint + "'PATH_POINT' (" + //
                "'ID' INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "'MAP_XYJSON' TEXT," + // 1: mapXYJson
                "'FULL_BEACON_IDS_JSON' TEXT," + // 2: fullBeaconIdsJson
                "'ZONE_IDS_JSON' TEXT," + // 3: zoneIdsJson
                "'NEIGHBOUR_SCORE_MAP_JSON' TEXT);"); // 4: neighbourScoreMapJson
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PATH_POINT'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PathPoint entity) {
        // The statement is reused across entities, so clearing it first makes any null field below
        // go in as NULL instead of the previous entity's value.
        stmt.clearBindings();
        // The primitive id is always bound, so an insert stores the entity's own id (0 if it was
        // never set) rather than letting SQLite pick one.
        stmt.bindLong(1, entity.getId());
 
        String mapXYJson = entity.getMapXYJson();
        if (mapXYJson != null) {
            stmt.bindString(2, mapXYJson);
        }
 
        String fullBeaconIdsJson = entity.getFullBeaconIdsJson();
        if (fullBeaconIdsJson != null) {
            stmt.bindString(3, fullBeaconIdsJson);
        }
 
        String zoneIdsJson = entity.getZoneIdsJson();
        if (zoneIdsJson != null) {
            stmt.bindString(4, zoneIdsJson);
        }
 
        String neighbourScoreMapJson = entity.getNeighbourScoreMapJson();
        if (neighbourScoreMapJson != null) {
            stmt.bindString(5, neighbourScoreMapJson);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at offset + 0, the first of the five columns wherever the row starts in the
        // cursor.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PathPoint readEntity(Cursor cursor, int offset) {
        // NULL columns become null fields, so the entity's lazy getters return null instead of
        // parsing absent JSON.
        PathPoint entity = new PathPoint( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // mapXYJson
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // fullBeaconIdsJson
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // zoneIdsJson
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // neighbourScoreMapJson
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PathPoint entity, int offset) {
        // Refills an existing instance in place. These setters change only the stored fields and
        // leave any parsed cache on the entity as it was.
        entity.setId(cursor.getLong(offset + 0));
        entity.setMapXYJson(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFullBeaconIdsJson(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setZoneIdsJson(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNeighbourScoreMapJson(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PathPoint entity, long rowId) {
        // Copies SQLite's row id back into the entity; for an INTEGER PRIMARY KEY column this
        // equals the stored ID.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PathPoint entity) {
        // A null entity has no key. Otherwise the primitive id is boxed, so an unsaved point
        // reports key 0 rather than null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True lets the base class fill an existing instance through the three-argument
        // readEntity, for example when refreshing it.
        return true;
    }
    
}
