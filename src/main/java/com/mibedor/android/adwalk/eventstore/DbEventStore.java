/*
 * Stores events as database rows through a greenDAO session and filters each query by the event
 * type's string form. Every public operation first calls initDaoObjects, which fetches the DAO
 * from the session for the given context, so the field is refreshed before each use.
 */
package com.mibedor.android.adwalk.eventstore;

import android.content.Context;

import com.mibedor.android.adwalk.dao.DaoInteractor;
import com.mibedor.android.adwalk.dao.DaoManager;
import com.mibedor.android.adwalk.dao.DbEvent;
import com.mibedor.android.adwalk.dao.DbEventDao;
import com.mibedor.android.adwalk.data.Event;

import de.greenrobot.dao.query.WhereCondition;

import java.util.List;

public class DbEventStore extends EventStore implements DaoInteractor {

	private DbEventDao dbEventDao;

	public DbEventStore(Context context) {
		super(context);
	}

	@Override
	public List<Event> getEvents(Event.Type eventType) {
		initDaoObjects();
		List<DbEvent> dbEvents = dbEventDao
				.queryBuilder()
				.where(DbEventDao.Properties.EventType.eq(eventType.toString()))
				.list();
		return DbEvent.toEvents(dbEvents);
	}

	@Override
	public void logEvent(Event event, Event.Type eventType) {
		initDaoObjects();
		dbEventDao.insert(new DbEvent(event, eventType));
	}

	@Override
	public void removeEvents(long beforeTimestamp, Event.Type eventType) {
		initDaoObjects();
		// Matches rows of this type created at or before beforeTimestamp. A second query builder
		// then runs the delete as one statement, which leaves any entities cached in the session
		// attached.
		WhereCondition whereCondition = dbEventDao
				.queryBuilder()
				.and(DbEventDao.Properties.EventType.eq(eventType.toString()),
						DbEventDao.Properties.CreationTimestamp
								.le(beforeTimestamp));

		dbEventDao.queryBuilder().where(whereCondition).buildDelete()
				.executeDeleteWithoutDetachingEntities();
	}

	@Override
	public long getNoOfEvents(Event.Type eventType) {
		initDaoObjects();
		// Counts in the database rather than loading the rows.
		return dbEventDao.queryBuilder()
				.where(DbEventDao.Properties.EventType.eq(eventType.toString()))
				.buildCount().count();
	}

	@Override
	public void clearEvents() {
		initDaoObjects();
		dbEventDao.deleteAll();
	}

	@Override
	public void initDaoObjects() {
		try {
			dbEventDao = DaoManager.session(context).getDbEventDao();
		} catch (DaoManager.DbMainThreadInitException e) {
			e.printStackTrace();
		}
	}

}
