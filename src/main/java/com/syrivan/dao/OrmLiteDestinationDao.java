/*
 * OrmLite implementation of the destination lookups. Each method builds a query on the inherited
 * Dao, filters on a single column and runs it.
 */
package com.syrivan.dao;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.syrivan.model.Destination;

import java.sql.SQLException;
import java.util.List;

public class OrmLiteDestinationDao extends OrmLiteEntityDao<Destination> 
implements DestinationDao {

	public OrmLiteDestinationDao(OrmLiteDatabaseHelper daoHelper) throws SQLException {
		super(daoHelper);
	}

	/**
	 * Column holding the textual identifier that getByStringId matches.
	 */
	public static final String STRING_ID_COLUMN = "string_id";

	/**
	 * Returns every destination whose pack_id equals packId, sorted by title in ascending order.
	 * The list is empty when nothing matches.
	 */
	@Override
	public List<Destination> getDestinationsOfPack(int packId) throws Exception {
		QueryBuilder<Destination, Integer> queryBuilder = 
			getOrmLiteDao().queryBuilder();
		queryBuilder.where().eq("pack_id", packId);
		queryBuilder.orderBy("title", true);
		PreparedQuery<Destination> preparedQuery = queryBuilder.prepare();
		return getOrmLiteDao().query(preparedQuery);
	}
	
	/**
	 * Returns the first matching row, or null when no destination has this identifier. The query
	 * has no ordering, so if several rows share the identifier, which one comes back is not fixed.
	 */
	@Override
	public Destination getByStringId(String stringId) throws Exception {
		QueryBuilder<Destination, Integer> queryBuilder = 
			getOrmLiteDao().queryBuilder();
		queryBuilder.where().eq(STRING_ID_COLUMN, stringId);
		PreparedQuery<Destination> preparedQuery = queryBuilder.prepare();
		return getOrmLiteDao().queryForFirst(preparedQuery);
	}

}
