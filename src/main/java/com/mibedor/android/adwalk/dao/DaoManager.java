package com.mibedor.android.adwalk.dao;

import android.content.Context;
import android.os.Looper;

/**
 * Opens the AdWalk event database once and hands out the one DaoSession over it.
 */
public class DaoManager {

	private static final String DB_NAME = "adwalk-events-db";

	private static DaoSession daoSession;

	/**
	 * The database may not be opened on the main thread; once it is open, any thread gets the
	 * session.
	 */
	public static class DbMainThreadInitException extends Exception {
		public DbMainThreadInitException() {
			super("The event database must first be opened off the main thread");
		}
	}

	public static synchronized DaoSession session(Context context) throws DbMainThreadInitException {
		if (daoSession == null) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				throw new DbMainThreadInitException();
			}
			DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(context.getApplicationContext(), DB_NAME, null);
			daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
		}
		return daoSession;
	}
}
