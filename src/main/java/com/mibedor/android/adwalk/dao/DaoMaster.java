/*
 * Builds the greenDAO schema for the event store, which has one table. Its open helper creates
 * that table on a new database and, on any version change, drops and recreates it. Sessions share
 * the DAO configurations registered in the constructor.
 */
package com.mibedor.android.adwalk.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1) of the AdWalk event store.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    public static class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // A new database has no table yet, so a plain CREATE is used without IF NOT EXISTS.
            DbEventDao.createTable(db, false);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any schema change drops every stored event, because the table is rebuilt empty.
            DbEventDao.dropTable(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(DbEventDao.class);
    }
    
    public DaoSession newSession() {
        // With IdentityScopeType.None, entities are not cached, so each load returns a new object.
        return new DaoSession(db, IdentityScopeType.None, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
