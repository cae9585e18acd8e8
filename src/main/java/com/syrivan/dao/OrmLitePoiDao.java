/*
 * Reads POI rows through the base class's OrmLite DAO: one POI by string_id, or a pack's POIs
 * sorted by title, optionally narrowed to titles that start with a name query. Each method builds
 * a QueryBuilder, prepares it and runs it, so every call issues a fresh query.
 */
package com.syrivan.dao;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.syrivan.model.POI;

import java.sql.SQLException;
import java.util.List;

public class OrmLitePoiDao extends OrmLiteEntityDao<POI> implements PoiDao {

    public static final String STRING_ID_COLUMN = "string_id";
    public static final String TITLE_COLUMN = "title";

    public OrmLitePoiDao(OrmLiteDatabaseHelper daoHelper) throws SQLException {
        super(daoHelper);
    }

    @Override
    public POI getPoiByStringId(String stringId) throws Exception {
        QueryBuilder<POI, Integer> queryBuilder = getOrmLiteDao().queryBuilder();

        queryBuilder.where().eq(STRING_ID_COLUMN, stringId);
        PreparedQuery<POI> preparedQuery = queryBuilder.prepare();

        return getOrmLiteDao().queryForFirst(preparedQuery);
    }

    @Override
    public List<POI> getAllPoiOfPack(String packDirName) throws Exception {
        QueryBuilder<POI, Integer> queryBuilder = getOrmLiteDao().queryBuilder();

        queryBuilder.where().eq("pack_dir_name", packDirName);
        // Ascending title order, so results come back alphabetically in whatever collation the
        // database applies.
        queryBuilder.orderBy(TITLE_COLUMN, true);
        PreparedQuery<POI> preparedQuery = queryBuilder.prepare();

        return getOrmLiteDao().query(preparedQuery);
    }

    /**
     * Uppercases only the first character, e.g. "park" becomes "Park"; an empty string comes back
     * unchanged, and null throws because isEmpty is called on it.
     */
    public String firstUp(String nameQuery) {
        if (nameQuery.isEmpty()) {
            return nameQuery;
        }
        return nameQuery.substring(0, 1).toUpperCase() + nameQuery.substring(1);
    }

    /**
     * For the query "park" this builds pack_dir_name = pack AND (title LIKE 'Park%' OR title LIKE
     * 'park%'), so titles match as a prefix in both the capitalised and the typed form.
     */
    @Override
    public List<POI> getAllPoiOfPackByNameQuery(String packDirName, String nameQuery) throws Exception {
        QueryBuilder<POI, Integer> queryBuilder = getOrmLiteDao().queryBuilder();

        // the pack filter applies to both title patterns
        Where<POI, Integer> where = queryBuilder.where();
        where.and(where.eq("pack_dir_name", packDirName),
                where.or(where.like(TITLE_COLUMN, firstUp(nameQuery) + '%'), where.like(TITLE_COLUMN, nameQuery + '%')));
        queryBuilder.orderBy(TITLE_COLUMN, true);

        PreparedQuery<POI> preparedQuery = queryBuilder.prepare();

        return getOrmLiteDao().query(preparedQuery);
    }

}
