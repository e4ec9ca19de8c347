/*
 * Holds the schema of ten DAOs. It registers each DAO class so that sessions can be built over an
 * open database, and its OpenHelper creates all tables on a new database and rebuilds them when
 * the stored version is lower. createAllTables and dropAllTables call the DAOs in the same order,
 * and each DAO writes its own SQL.
 */
package com.mibedor.wander.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 8): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on every existing database, which
     * drops every table along with its rows.
     */
    public static final int SCHEMA_VERSION = 8;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        ContentDao.createTable(db, ifNotExists);
        UserFavoriteDao.createTable(db, ifNotExists);
        AreaDao.createTable(db, ifNotExists);
        BeaconAreaDao.createTable(db, ifNotExists);
        ProductAreaDao.createTable(db, ifNotExists);
        PathPointDao.createTable(db, ifNotExists);
        BeaconAdvertDao.createTable(db, ifNotExists);
        UserPropertySegmentDao.createTable(db, ifNotExists);
        PushMetaDataDao.createTable(db, ifNotExists);
        PropertyConfigDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        ContentDao.dropTable(db, ifExists);
        UserFavoriteDao.dropTable(db, ifExists);
        AreaDao.dropTable(db, ifExists);
        BeaconAreaDao.dropTable(db, ifExists);
        ProductAreaDao.dropTable(db, ifExists);
        PathPointDao.dropTable(db, ifExists);
        BeaconAdvertDao.dropTable(db, ifExists);
        UserPropertySegmentDao.dropTable(db, ifExists);
        PushMetaDataDao.dropTable(db, ifExists);
        PropertyConfigDao.dropTable(db, ifExists);
    }
    
    /**
     * Creates the tables on a new database; an older schema is dropped and made anew, and the
     * cached content is pulled from the server again.
     */
    public static class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            // The version passed here is compared with the one stored in the database file, and
            // that comparison decides between onCreate, onUpgrade or neither.
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createAllTables(db, false);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any upgrade, whatever its versions, drops and recreates all ten tables. Going from 7
            // to 8, for example, loses every row, the UserFavorite table included. ifExists true
            // keeps a missing table from stopping the drop.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        // registerDaoClass builds a DaoConfig for each class into daoConfigMap, which both
        // newSession methods pass on. A DAO left out here has no config in any session.
        super(db, SCHEMA_VERSION);
        registerDaoClass(ContentDao.class);
        registerDaoClass(UserFavoriteDao.class);
        registerDaoClass(AreaDao.class);
        registerDaoClass(BeaconAreaDao.class);
        registerDaoClass(ProductAreaDao.class);
        registerDaoClass(PathPointDao.class);
        registerDaoClass(BeaconAdvertDao.class);
        registerDaoClass(UserPropertySegmentDao.class);
        registerDaoClass(PushMetaDataDao.class);
        registerDaoClass(PropertyConfigDao.class);
    }
    
    public DaoSession newSession() {
        // The Session identity scope caches loaded entities by key, so within one session the same
        // key yields the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
