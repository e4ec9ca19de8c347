/*
 * Maps the Content entity to the CONTENT table for greenDAO. It creates and drops the table, binds
 * an entity's nineteen fields into an insert or update statement, and builds or refreshes an
 * entity from a cursor row. One fixed column order ties these together: Properties ordinal n is
 * column n in CREATE TABLE, cursor column offset + n in readEntity, and bind index n + 1 in
 * bindValues. For example, contentId is ordinal 7, cursor column offset + 7 and bind index 8.
 * Entities read through a DAO built with a session get that session in attachEntity.
 */
package com.mibedor.wander.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CONTENT".
*/
public class ContentDao extends AbstractDao<Content, String> {

    /**
     * The table name that greenDAO and queries refer to; createTable and dropTable write the same
     * name in quotes.
     */
    public static final String TABLENAME = "CONTENT";

    /**
     * Properties of entity Content.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinals follow the order of Content's full constructor, the CREATE TABLE column
         * order and the cursor offsets in readEntity.
         */
        public final static Property StartTime = new Property(0, long.class, "startTime", false, "START_TIME");
        /**
         * A boxed type such as Long marks a nullable column, while a primitive such as long at
         * ordinal 0 marks a NOT NULL one.
         */
        public final static Property EndTime = new Property(1, Long.class, "endTime", false, "END_TIME");
        public final static Property ContentHeader = new Property(2, String.class, "contentHeader", false, "CONTENT_HEADER");
        public final static Property ContentBody = new Property(3, String.class, "contentBody", false, "CONTENT_BODY");
        public final static Property ImageUrl = new Property(4, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property ShortenedImageUrl = new Property(5, String.class, "shortenedImageUrl", false, "SHORTENED_IMAGE_URL");
        public final static Property HeightToWidthRatio = new Property(6, Float.class, "heightToWidthRatio", false, "HEIGHT_TO_WIDTH_RATIO");
        /**
         * This is the only property flagged as primary key, so this DAO's key is the String
         * contentId and not a row id.
         */
        public final static Property ContentId = new Property(7, String.class, "contentId", true, "CONTENT_ID");
        public final static Property ContentType = new Property(8, String.class, "contentType", false, "CONTENT_TYPE");
        public final static Property FavoriteTimestamp = new Property(9, long.class, "favoriteTimestamp", false, "FAVORITE_TIMESTAMP");
        public final static Property TargetProductAreaId = new Property(10, Long.class, "targetProductAreaId", false, "TARGET_PRODUCT_AREA_ID");
        public final static Property TargetProductString = new Property(11, String.class, "targetProductString", false, "TARGET_PRODUCT_STRING");
        public final static Property PushTimestampShown = new Property(12, long.class, "pushTimestampShown", false, "PUSH_TIMESTAMP_SHOWN");
        public final static Property PushType = new Property(13, String.class, "pushType", false, "PUSH_TYPE");
        /**
         * A boolean has no SQLite type of its own, so it is stored as INTEGER 1 or 0.
         */
        public final static Property TimeBasedPush = new Property(14, boolean.class, "timeBasedPush", false, "TIME_BASED_PUSH");
        public final static Property TargetSegmentsJson = new Property(15, String.class, "targetSegmentsJson", false, "TARGET_SEGMENTS_JSON");
        public final static Property DontShowSegmentsJson = new Property(16, String.class, "dontShowSegmentsJson", false, "DONT_SHOW_SEGMENTS_JSON");
        public final static Property Category = new Property(17, String.class, "category", false, "CATEGORY");
        public final static Property PropertyId = new Property(18, Long.class, "propertyId", false, "PROPERTY_ID");
    };

    /**
     * Stays null when the one-argument constructor is used, and attachEntity then passes null to
     * each entity.
     */
    private DaoSession daoSession;

    public ContentDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps the session so that attachEntity can hand it to every entity this DAO attaches.
     */
    public ContentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creating over an existing table does nothing. With false, SQLite
        // raises an error if CONTENT already exists, which is why DaoMaster uses false only from
        // onCreate on a new database.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'CONTENT' (" + //
                "'START_TIME' INTEGER NOT NULL ," + // 0: startTime
                "'END_TIME' INTEGER ," + // 1: endTime
                "'CONTENT_HEADER' TEXT ," + // 2: contentHeader
                "'CONTENT_BODY' TEXT ," + // 3: contentBody
                "'IMAGE_URL' TEXT ," + // 4: imageUrl
                "'SHORTENED_IMAGE_URL' TEXT ," + // 5: shortenedImageUrl
                "'HEIGHT_TO_WIDTH_RATIO' REAL ," + // 6: heightToWidthRatio
                "'CONTENT_ID' TEXT PRIMARY KEY NOT NULL ," + // 7: contentId
                "'CONTENT_TYPE' TEXT ," + // 8: contentType
                "'FAVORITE_TIMESTAMP' INTEGER NOT NULL ," + // 9: favoriteTimestamp
                "'TARGET_PRODUCT_AREA_ID' INTEGER ," + // 10: targetProductAreaId
                "'TARGET_PRODUCT_STRING' TEXT ," + // 11: targetProductString
                "'PUSH_TIMESTAMP_SHOWN' INTEGER NOT NULL ," + // 12: pushTimestampShown
                "'PUSH_TYPE' TEXT ," + // 13: pushType
                "'TIME_BASED_PUSH' INTEGER NOT NULL ," + // 14: timeBasedPush
                "'TARGET_SEGMENTS_JSON' TEXT ," + // 15: targetSegmentsJson
                "'DONT_SHOW_SEGMENTS_JSON' TEXT ," + // 16: dontShowSegmentsJson
                "'CATEGORY' TEXT ," + // 17: category
                "'PROPERTY_ID' INTEGER );"); // 18: propertyId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CONTENT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Content entity) {
        // The statement is reused across entities. Clearing it first makes every nullable field
        // skipped below bind as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
        // Bind indices are 1-based, one above each Property ordinal: startTime has ordinal 0 and
        // binds at 1.
        stmt.bindLong(1, entity.getStartTime());

        Long endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindLong(2, endTime);
        }

        String contentHeader = entity.getContentHeader();
        if (contentHeader != null) {
            stmt.bindString(3, contentHeader);
        }

        String contentBody = entity.getContentBody();
        if (contentBody != null) {
            stmt.bindString(4, contentBody);
        }

        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(5, imageUrl);
        }

        String shortenedImageUrl = entity.getShortenedImageUrl();
        if (shortenedImageUrl != null) {
            stmt.bindString(6, shortenedImageUrl);
        }

        Float heightToWidthRatio = entity.getHeightToWidthRatio();
        if (heightToWidthRatio != null) {
            // The Float is widened to double, and readEntity reads the REAL column back with
            // getFloat, so the value returns as the same float.
            stmt.bindDouble(7, heightToWidthRatio);
        }
        // contentId is bound without a null check, and Android's bindString throws
        // IllegalArgumentException on null, so an entity needs its key before it is stored.
        stmt.bindString(8, entity.getContentId());

        String contentType = entity.getContentType();
        if (contentType != null) {
            stmt.bindString(9, contentType);
        }
        // favoriteTimestamp, pushTimestampShown and startTime are primitives that are always
        // bound, so their NOT NULL columns are always met.
        stmt.bindLong(10, entity.getFavoriteTimestamp());

        Long targetProductAreaId = entity.getTargetProductAreaId();
        if (targetProductAreaId != null) {
            stmt.bindLong(11, targetProductAreaId);
        }

        String targetProductString = entity.getTargetProductString();
        if (targetProductString != null) {
            stmt.bindString(12, targetProductString);
        }
        stmt.bindLong(13, entity.getPushTimestampShown());

        String pushType = entity.getPushType();
        if (pushType != null) {
            stmt.bindString(14, pushType);
        }
        // true is written as 1 and false as 0; readEntity reads any non-zero value back as true.
        stmt.bindLong(15, entity.getTimeBasedPush() ? 1l: 0l);

        String targetSegmentsJson = entity.getTargetSegmentsJson();
        if (targetSegmentsJson != null) {
            stmt.bindString(16, targetSegmentsJson);
        }

        String dontShowSegmentsJson = entity.getDontShowSegmentsJson();
        if (dontShowSegmentsJson != null) {
            stmt.bindString(17, dontShowSegmentsJson);
        }

        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(18, category);
        }

        Long propertyId = entity.getPropertyId();
        if (propertyId != null) {
            stmt.bindLong(19, propertyId);
        }
    }

    /** Each loaded Content gets the session, so its property config can be resolved. */
    @Override
    protected void attachEntity(Content entity) {
        super.attachEntity(entity);
        // Runs after the base class has attached the entity. The session given here is the one
        // from the two-argument constructor, or null.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the primary key column, at offset + 7, without building an entity; with
        // offset 0 that is the eighth column.
        return cursor.getString(offset + 7);
    }    

    /** @inheritdoc */
    @Override
    public Content readEntity(Cursor cursor, int offset) {
        // offset is where this table's columns begin in the cursor, so the same code reads a plain
        // query row (offset 0) or a row where other columns come first. Nullable columns are
        // checked with isNull and become null, while the NOT NULL columns are read straight into
        // primitives.
        Content entity = new Content( //
            cursor.getLong(offset + 0), // startTime
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // endTime
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // contentHeader
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // contentBody
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // imageUrl
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // shortenedImageUrl
            cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6), // heightToWidthRatio
            cursor.getString(offset + 7), // contentId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // contentType
            cursor.getLong(offset + 9), // favoriteTimestamp
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // targetProductAreaId
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // targetProductString
            cursor.getLong(offset + 12), // pushTimestampShown
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // pushType
            cursor.getShort(offset + 14) != 0, // timeBasedPush
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // targetSegmentsJson
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // dontShowSegmentsJson
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // category
            cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18) // propertyId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Content entity, int offset) {
        // Overwrites every field of an existing entity from the row, in the same column order as
        // the constructor above. An instance already held elsewhere then shows the stored state
        // without being replaced.
        entity.setStartTime(cursor.getLong(offset + 0));
        entity.setEndTime(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setContentHeader(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setContentBody(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setImageUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setShortenedImageUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setHeightToWidthRatio(cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6));
        entity.setContentId(cursor.getString(offset + 7));
        entity.setContentType(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setFavoriteTimestamp(cursor.getLong(offset + 9));
        entity.setTargetProductAreaId(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setTargetProductString(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setPushTimestampShown(cursor.getLong(offset + 12));
        entity.setPushType(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setTimeBasedPush(cursor.getShort(offset + 14) != 0);
        entity.setTargetSegmentsJson(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setDontShowSegmentsJson(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setCategory(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setPropertyId(cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Content entity, long rowId) {
        // The key is the contentId the entity already carries, so the SQLite rowId of the insert
        // is not used.
        return entity.getContentId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Content entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getContentId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows update calls on Content entities, which are keyed by contentId.
        return true;
    }
    
}
