/*
 * OrmLite implementation of event storage. It filters events on their pack_id column both to list
 * them and to delete them in bulk.
 */
package com.syrivan.dao;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.syrivan.model.Event;

import java.sql.SQLException;
import java.util.List;

public class OrmLiteEventDao extends OrmLiteEntityDao<Event> 
implements EventDao {

	/**
	 * Column shared by the query and the delete, so both select the same rows.
	 */
	public static final String PACK_ID = "pack_id";

	public OrmLiteEventDao(OrmLiteDatabaseHelper daoHelper) throws SQLException {
		super(daoHelper);
	}

	/**
	 * Returns all events of the pack in no set order, or an empty list when the pack has none.
	 */
	@Override
	public List<Event> getEventsOfPack(Integer packId) throws Exception {
		QueryBuilder<Event, Integer> queryBuilder = 
			getOrmLiteDao().queryBuilder();
		queryBuilder.where().eq(PACK_ID, packId);
		PreparedQuery<Event> preparedQuery = queryBuilder.prepare();
		return getOrmLiteDao().query(preparedQuery);
	}

	/**
	 * Deletes every event with a matching pack_id in a single statement, without loading those
	 * events first.
	 */
	@Override
	public void removeEventsOfPack(Integer packId) throws SQLException {
		DeleteBuilder<Event, Integer> deleteBuilder =
			getOrmLiteDao().deleteBuilder();
		deleteBuilder.where().eq(PACK_ID, packId);
		PreparedDelete<Event> preparedDelete = deleteBuilder.prepare();
		getOrmLiteDao().delete(preparedDelete);
	}
	
	
}
