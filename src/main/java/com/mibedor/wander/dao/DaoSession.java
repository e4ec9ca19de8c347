/*
 * Builds one greenDAO session over an open SQLite database for ten entity types. The constructor
 * copies each DAO's configuration out of the supplied map, gives every copy an identity scope of
 * the requested type, builds a DAO on it, and registers that DAO under its entity class with the
 * base session. The getters hand out those same DAO instances for the session's lifetime. clear()
 * empties all ten identity scopes so that later loads read rows afresh instead of returning cached
 * objects. Configs must be set up before the DAOs are built, and the DAOs must be built before
 * they are registered.
 */
package com.mibedor.wander.dao;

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

    /**
     * One config copy per table. Each holds this session's own identity scope, which clear()
     * reaches through these fields.
     */
    private final DaoConfig contentDaoConfig;
    private final DaoConfig userFavoriteDaoConfig;
    private final DaoConfig areaDaoConfig;
    private final DaoConfig beaconAreaDaoConfig;
    private final DaoConfig productAreaDaoConfig;
    private final DaoConfig pathPointDaoConfig;
    private final DaoConfig beaconAdvertDaoConfig;
    private final DaoConfig userPropertySegmentDaoConfig;
    private final DaoConfig pushMetaDataDaoConfig;
    private final DaoConfig propertyConfigDaoConfig;

    /**
     * Each DAO is built once in the constructor and returned unchanged by its getter, and each is
     * owned by this session.
     */
    private final ContentDao contentDao;
    private final UserFavoriteDao userFavoriteDao;
    private final AreaDao areaDao;
    private final BeaconAreaDao beaconAreaDao;
    private final ProductAreaDao productAreaDao;
    private final PathPointDao pathPointDao;
    private final BeaconAdvertDao beaconAdvertDao;
    private final UserPropertySegmentDao userPropertySegmentDao;
    private final PushMetaDataDao pushMetaDataDao;
    private final PropertyConfigDao propertyConfigDao;

    /**
     * The map must hold an entry for each of the ten DAO classes below. A missing one makes get
     * return null, and the following clone then throws NullPointerException.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps identity scopes per session. Without it, every session built from the same
        // map would share, and overwrite, one scope per table.
        contentDaoConfig = daoConfigMap.get(ContentDao.class).clone();
        contentDaoConfig.initIdentityScope(type);

        userFavoriteDaoConfig = daoConfigMap.get(UserFavoriteDao.class).clone();
        userFavoriteDaoConfig.initIdentityScope(type);

        areaDaoConfig = daoConfigMap.get(AreaDao.class).clone();
        areaDaoConfig.initIdentityScope(type);

        beaconAreaDaoConfig = daoConfigMap.get(BeaconAreaDao.class).clone();
        beaconAreaDaoConfig.initIdentityScope(type);

        productAreaDaoConfig = daoConfigMap.get(ProductAreaDao.class).clone();
        productAreaDaoConfig.initIdentityScope(type);

        pathPointDaoConfig = daoConfigMap.get(PathPointDao.class).clone();
        pathPointDaoConfig.initIdentityScope(type);

        beaconAdvertDaoConfig = daoConfigMap.get(BeaconAdvertDao.class).clone();
        beaconAdvertDaoConfig.initIdentityScope(type);

        userPropertySegmentDaoConfig = daoConfigMap.get(UserPropertySegmentDao.class).clone();
        userPropertySegmentDaoConfig.initIdentityScope(type);

        pushMetaDataDaoConfig = daoConfigMap.get(PushMetaDataDao.class).clone();
        pushMetaDataDaoConfig.initIdentityScope(type);

        propertyConfigDaoConfig = daoConfigMap.get(PropertyConfigDao.class).clone();
        propertyConfigDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config has its identity scope, because a greenDAO DAO
        // takes the scope from its config when it is constructed.
        contentDao = new ContentDao(contentDaoConfig, this);
        userFavoriteDao = new UserFavoriteDao(userFavoriteDaoConfig, this);
        areaDao = new AreaDao(areaDaoConfig, this);
        beaconAreaDao = new BeaconAreaDao(beaconAreaDaoConfig, this);
        productAreaDao = new ProductAreaDao(productAreaDaoConfig, this);
        pathPointDao = new PathPointDao(pathPointDaoConfig, this);
        beaconAdvertDao = new BeaconAdvertDao(beaconAdvertDaoConfig, this);
        userPropertySegmentDao = new UserPropertySegmentDao(userPropertySegmentDaoConfig, this);
        pushMetaDataDao = new PushMetaDataDao(pushMetaDataDaoConfig, this);
        propertyConfigDao = new PropertyConfigDao(propertyConfigDaoConfig, this);

        // Registering lets the base session route generic calls, such as insert or load for a
        // given entity class, to the matching DAO.
        registerDao(Content.class, contentDao);
        registerDao(UserFavorite.class, userFavoriteDao);
        registerDao(Area.class, areaDao);
        registerDao(BeaconArea.class, beaconAreaDao);
        registerDao(ProductArea.class, productAreaDao);
        registerDao(PathPoint.class, pathPointDao);
        registerDao(BeaconAdvert.class, beaconAdvertDao);
        registerDao(UserPropertySegment.class, userPropertySegmentDao);
        registerDao(PushMetaData.class, pushMetaDataDao);
        registerDao(PropertyConfig.class, propertyConfigDao);
    }
    
    /**
     * Drops every cached entity from all ten identity scopes. Rows in the database are untouched,
     * and objects already handed out stay as they are, but later loads no longer return them.
     */
    public void clear() {
        contentDaoConfig.getIdentityScope().clear();
        userFavoriteDaoConfig.getIdentityScope().clear();
        areaDaoConfig.getIdentityScope().clear();
        beaconAreaDaoConfig.getIdentityScope().clear();
        productAreaDaoConfig.getIdentityScope().clear();
        pathPointDaoConfig.getIdentityScope().clear();
        beaconAdvertDaoConfig.getIdentityScope().clear();
        userPropertySegmentDaoConfig.getIdentityScope().clear();
        pushMetaDataDaoConfig.getIdentityScope().clear();
        propertyConfigDaoConfig.getIdentityScope().clear();
    }

    public ContentDao getContentDao() {
        return contentDao;
    }

    public UserFavoriteDao getUserFavoriteDao() {
        return userFavoriteDao;
    }

    public AreaDao getAreaDao() {
        return areaDao;
    }

    public BeaconAreaDao getBeaconAreaDao() {
        return beaconAreaDao;
    }

    public ProductAreaDao getProductAreaDao() {
        return productAreaDao;
    }

    public PathPointDao getPathPointDao() {
        return pathPointDao;
    }

    public BeaconAdvertDao getBeaconAdvertDao() {
        return beaconAdvertDao;
    }

    public UserPropertySegmentDao getUserPropertySegmentDao() {
        return userPropertySegmentDao;
    }

    public PushMetaDataDao getPushMetaDataDao() {
        return pushMetaDataDao;
    }

    public PropertyConfigDao getPropertyConfigDao() {
        return propertyConfigDao;
    }

}
