/*
 * Looks up POICategoryGroup rows by their string_id column through the OrmLite DAO that the
 * OrmLiteEntityDao base class supplies.
 */
package com.syrivan.dao;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.syrivan.model.Categories;
import com.syrivan.model.POICategoryGroup;

import java.sql.SQLException;

public class OrmLitePoiCategoryGroupDao extends OrmLiteEntityDao<POICategoryGroup> implements PoiCategoryGroupDao {

    /**
     * Name of the database column that the where clause filters on; it has to match the column
     * name in the table.
     */
    public static final String STRING_ID_COLUMN = "string_id";

    public OrmLitePoiCategoryGroupDao(OrmLiteDatabaseHelper daoHelper) throws SQLException {
        super(daoHelper);
    }

    @Override
    public POICategoryGroup getByStringId(String stringId) throws Exception {
        QueryBuilder<POICategoryGroup, Integer> queryBuilder = getOrmLiteDao().queryBuilder();

        queryBuilder.where().eq(STRING_ID_COLUMN, stringId);
        PreparedQuery<POICategoryGroup> preparedQuery = queryBuilder.prepare();

        // queryForFirst yields null when no row has this string id, so callers must handle a
        // missing group.
        return getOrmLiteDao().queryForFirst(preparedQuery);
    }

    @Override
    public POICategoryGroup getPoiCategoryGroupByCategory(Categories category) throws Exception {
        return null;
    }
}
