/*
 * OrmLite implementation of POI categories that adds a lookup by the textual identifier column.
 */
package com.syrivan.dao;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.syrivan.model.POICategory;

import java.sql.SQLException;

public class OrmLitePoiCategoryDao extends OrmLiteEntityDao<POICategory>
implements PoiCategoryDao {

	public OrmLitePoiCategoryDao(OrmLiteDatabaseHelper daoHelper) throws SQLException {
		super(daoHelper);
	}
	
	/**
	 * Column holding the textual identifier that getByStringId matches.
	 */
	public static final String STRING_ID_COLUMN = "string_id"; 
	
	/**
	 * Returns the first category with this string_id, or null when none matches. The query has no
	 * ordering, so if the identifier repeats, which row comes back is not fixed.
	 */
	@Override
	public POICategory getByStringId(String stringId) throws Exception {
		QueryBuilder<POICategory, Integer> queryBuilder = 
			getOrmLiteDao().queryBuilder();
		queryBuilder.where().eq(STRING_ID_COLUMN, stringId);
		PreparedQuery<POICategory> preparedQuery = queryBuilder.prepare();
		return getOrmLiteDao().queryForFirst(preparedQuery);
	}
	
}
