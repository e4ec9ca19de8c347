package com.mibedor.android.adwalk.dao;

/**
 * A store that fetches its DAOs from the AdWalk DaoManager before it uses them.
 */
public interface DaoInteractor {

	void initDaoObjects();
}
