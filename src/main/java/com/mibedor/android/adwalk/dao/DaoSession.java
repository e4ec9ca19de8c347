/*
 * Gives each session its own copy of the DB_EVENT configuration and a DbEventDao built on it,
 * registered for DbEvent so greenDAO's generic entity calls reach that DAO.
 */
package com.mibedor.android.adwalk.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig dbEventDaoConfig;

    private final DbEventDao dbEventDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The configuration is cloned so the identity scope set next belongs to this session alone
        // and is not shared with other sessions.
        dbEventDaoConfig = daoConfigMap.get(DbEventDao.class).clone();
        dbEventDaoConfig.initIdentityScope(type);

        dbEventDao = new DbEventDao(dbEventDaoConfig, this);

        // Without this registration, session-level calls such as insert on a DbEvent would find no
        // DAO.
        registerDao(DbEvent.class, dbEventDao);
    }
    
    public void clear() {
        dbEventDaoConfig.getIdentityScope().clear();
    }

    public DbEventDao getDbEventDao() {
        return dbEventDao;
    }

}
