/*
 * OrmLite implementation that lists an event's intervals with an equality filter on the event_id
 * column.
 */
package com.syrivan.dao;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.syrivan.model.EventInterval;

import java.sql.SQLException;
import java.util.List;

public class OrmLiteEventIntervalDao extends OrmLiteEntityDao<EventInterval> 
implements EventIntervalDao {

	public OrmLiteEventIntervalDao(OrmLiteDatabaseHelper daoHelper) throws SQLException {
		super(daoHelper);
	}

	/**
	 * Returns all intervals whose event_id matches, unordered, or an empty list when none match.
	 */
	@Override
	public List<EventInterval> getIntervalsOfEvent(Integer eventId) throws Exception {
		QueryBuilder<EventInterval, Integer> queryBuilder = 
			getOrmLiteDao().queryBuilder();
		queryBuilder.where().eq("event_id", eventId);
		PreparedQuery<EventInterval> preparedQuery = queryBuilder.prepare();
		return getOrmLiteDao().query(preparedQuery);
	}
}
