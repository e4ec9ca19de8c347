/*
 * Maps ProductArea to the PRODUCT_AREA table through greenDAO. Column positions 0 to 4 are fixed
 * by Properties and shared by createTable, bindValues (as 1 to 5) and both readEntity methods. Two
 * columns hold nullable numbers, propertyId and zoneId. They are bound only when present and read
 * back as null when the column is NULL.
 */
package com.mibedor.wander.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table PRODUCT_AREA.
*/
public class ProductAreaDao extends AbstractDao<ProductArea, Long> {

    public static final String TABLENAME = "PRODUCT_AREA";

    /**
     * Properties of entity ProductArea.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals must line up with the column order in createTable and the cursor offsets in
         * readEntity. Only Id is flagged as the primary key.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "ID");
        public final static Property ProductStringsJson = new Property(1, String.class, "productStringsJson", false, "PRODUCT_STRINGS_JSON");
        public final static Property PropertyId = new Property(2, Long.class, "propertyId", false, "PROPERTY_ID");
        public final static Property ZoneId = new Property(3, Long.class, "zoneId", false, "ZONE_ID");
        public final static Property PolygonJson = new Property(4, String.class, "polygonJson", false, "POLYGON_JSON");
    };


    public ProductAreaDao(DaoConfig config) {
        super(config);
    }
    
    public ProductAreaDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists turns a repeated create into a no-op instead of an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // PROPERTY_ID and ZONE_ID are INTEGER columns without NOT NULL, so either may be empty.
        db.execSQL("CREATE TABLE " + constraint + "'PRODUCT_AREA' (" + //
                "'ID' INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "'PRODUCT_STRINGS_JSON' TEXT," + // 1: productStringsJson
                "'PROPERTY_ID' INTEGER," + // 2: propertyId
                "'ZONE_ID' INTEGER," + // 3: zoneId
                "'POLYGON_JSON' TEXT);"); // 4: polygonJson
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PRODUCT_AREA'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ProductArea entity) {
        // Needed because the statement is reused: a null propertyId or zoneId skipped below would
        // otherwise keep the last entity's number.
        stmt.clearBindings();
        // The id is always bound, so an insert keeps the entity's own id (0 if it was never set).
        stmt.bindLong(1, entity.getId());
 
        String productStringsJson = entity.getProductStringsJson();
        if (productStringsJson != null) {
            stmt.bindString(2, productStringsJson);
        }
 
        Long propertyId = entity.getPropertyId();
        // Unboxing a null Long would throw, so nulls are skipped and the cleared binding leaves
        // the column NULL.
        if (propertyId != null) {
            stmt.bindLong(3, propertyId);
        }
 
        Long zoneId = entity.getZoneId();
        if (zoneId != null) {
            stmt.bindLong(4, zoneId);
        }
 
        String polygonJson = entity.getPolygonJson();
        if (polygonJson != null) {
            stmt.bindString(5, polygonJson);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ProductArea readEntity(Cursor cursor, int offset) {
        // Each nullable column is checked with isNull first, because getLong returns a primitive
        // and cannot give null. An empty ZONE_ID therefore reads back as a null zoneId.
        ProductArea entity = new ProductArea( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // productStringsJson
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // propertyId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // zoneId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // polygonJson
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ProductArea entity, int offset) {
        // Overwrites all five stored fields of an existing instance. The cached polygon and
        // product string lists are left as they were.
        entity.setId(cursor.getLong(offset + 0));
        entity.setProductStringsJson(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPropertyId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setZoneId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setPolygonJson(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ProductArea entity, long rowId) {
        // The new row id becomes the entity's id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ProductArea entity) {
        // Returns null only for a null entity; an unsaved area reports key 0.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Allows the base class to refill existing instances through the three-argument
        // readEntity.
        return true;
    }
    
}
