package com.mibedor.wander.dao;

import android.content.Context;
import android.os.Looper;

/**
 * Opens the app's database once and hands out the one DaoSession over it.
 */
public class DaoManager {

    private static final String DB_NAME = "wander-db";

    private static DaoSession daoSession;

    /**
     * Opening the database is slow, so the opening call may not run on the main thread; once it
     * is open, any thread gets the session.
     */
    public static class DbMainThreadInitException extends Exception {
        public DbMainThreadInitException() {
            super("The database must first be opened off the main thread");
        }
    }

    public static DaoSession session(Context context) throws DbMainThreadInitException {
        return session(context, true);
    }

    /**
     * With checkMainThread false the database may be opened on the main thread too.
     */
    public static synchronized DaoSession session(Context context, boolean checkMainThread) throws DbMainThreadInitException {
        if (daoSession == null) {
            if (checkMainThread && Looper.myLooper() == Looper.getMainLooper()) {
                throw new DbMainThreadInitException();
            }
            DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(context.getApplicationContext(), DB_NAME, null);
            daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
        }
        return daoSession;
    }
}
