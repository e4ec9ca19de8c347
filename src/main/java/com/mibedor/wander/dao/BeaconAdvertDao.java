/*
 * BeaconAdvertDao maps BeaconAdvert objects to the BEACON_ADVERT table through greenDAO's
 * AbstractDao, keyed by the text column BEACON_ADVERT_KEY rather than a numeric id. As in AreaDao,
 * the Properties ordinals, the CREATE TABLE column order, the bind positions (ordinal plus one)
 * and the cursor offsets must stay in step.
 */
package com.mibedor.wander.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "BEACON_ADVERT".
*/
public class BeaconAdvertDao extends AbstractDao<BeaconAdvert, String> {

    public static final String TABLENAME = "BEACON_ADVERT";

    /**
     * Properties of entity BeaconAdvert.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The key is text, so the DAO's key type is String and the key is never generated by the
         * database.
         */
        public final static Property BeaconAdvertKey = new Property(0, String.class, "beaconAdvertKey", true, "BEACON_ADVERT_KEY");
        public final static Property BeaconFullId = new Property(1, String.class, "beaconFullId", false, "BEACON_FULL_ID");
        public final static Property ContentId = new Property(2, String.class, "contentId", false, "CONTENT_ID");
        public final static Property PropertyId = new Property(3, Long.class, "propertyId", false, "PROPERTY_ID");
    };


    public BeaconAdvertDao(DaoConfig config) {
        super(config);
    }
    
    public BeaconAdvertDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // PROPERTY_ID has no NOT NULL, matching the nullable Long field; the key column is the
        // only one that must be present.
        db.execSQL("CREATE TABLE " + constraint + "'BEACON_ADVERT' (" + //
                "'BEACON_ADVERT_KEY' TEXT PRIMARY KEY NOT NULL ," + // 0: beaconAdvertKey
                "'BEACON_FULL_ID' TEXT," + // 1: beaconFullId
                "'CONTENT_ID' TEXT," + // 2: contentId
                "'PROPERTY_ID' INTEGER);"); // 3: propertyId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'BEACON_ADVERT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, BeaconAdvert entity) {
        stmt.clearBindings();
        // The key is bound without a null check; Android's bindString rejects null, so every saved
        // BeaconAdvert needs a key, such as one from generateKey.
        stmt.bindString(1, entity.getBeaconAdvertKey());
 
        String beaconFullId = entity.getBeaconFullId();
        if (beaconFullId != null) {
            stmt.bindString(2, beaconFullId);
        }
 
        String contentId = entity.getContentId();
        if (contentId != null) {
            stmt.bindString(3, contentId);
        }
 
        // propertyId is a boxed Long, so a null value is skipped and stays SQL NULL because of
        // clearBindings.
        Long propertyId = entity.getPropertyId();
        if (propertyId != null) {
            stmt.bindLong(4, propertyId);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BeaconAdvert readEntity(Cursor cursor, int offset) {
        // The key column is read without isNull since it is NOT NULL; PROPERTY_ID is checked so a
        // SQL NULL becomes a null Long instead of 0.
        BeaconAdvert entity = new BeaconAdvert( //
            cursor.getString(offset + 0), // beaconAdvertKey
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // beaconFullId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // contentId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // propertyId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BeaconAdvert entity, int offset) {
        entity.setBeaconAdvertKey(cursor.getString(offset + 0));
        entity.setBeaconFullId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContentId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPropertyId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(BeaconAdvert entity, long rowId) {
        // For a text primary key the rowId SQLite assigns is not the key, so it is ignored and the
        // entity's own key is returned unchanged.
        return entity.getBeaconAdvertKey();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(BeaconAdvert entity) {
        if(entity != null) {
            // A null entity gives a null key; otherwise the stored string, which may itself be
            // null on an object not yet keyed.
            return entity.getBeaconAdvertKey();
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
