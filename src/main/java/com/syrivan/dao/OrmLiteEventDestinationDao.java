/*
 * OrmLite implementation that lists event-destination links with a single equality filter on the
 * event_id column.
 */
package com.syrivan.dao;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.syrivan.model.EventDestination;

import java.sql.SQLException;
import java.util.List;

public class OrmLiteEventDestinationDao extends OrmLiteEntityDao<EventDestination> 
implements EventDestinationDao {

	public OrmLiteEventDestinationDao(OrmLiteDatabaseHelper daoHelper) throws SQLException {
		super(daoHelper);
	}

	/**
	 * Returns every link of the given event in no set order, or an empty list when the event has
	 * none.
	 */
	@Override
	public List<EventDestination> getDestinationsOfEvent(Integer eventId) throws Exception {
		QueryBuilder<EventDestination, Integer> queryBuilder = 
			getOrmLiteDao().queryBuilder();
		queryBuilder.where().eq("event_id", eventId);
		PreparedQuery<EventDestination> preparedQuery = queryBuilder.prepare();
		return getOrmLiteDao().query(preparedQuery);
		
	}
}
