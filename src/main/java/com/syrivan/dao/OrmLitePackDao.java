/*
 * OrmLite implementation of pack lookups by title prefix, by loaded flag, by exact title and by
 * textual identifier, plus clearing the whole table. The prefix searches match titles that start
 * either with the query as typed or with the query's first letter in upper case, so a lower-case
 * search still finds capitalized titles. firstUp builds that second form.
 */
package com.syrivan.dao;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.syrivan.model.Pack;

import java.sql.SQLException;
import java.util.List;

public class OrmLitePackDao extends OrmLiteEntityDao<Pack> 
implements PackDao {

	public OrmLitePackDao(OrmLiteDatabaseHelper daoHelper) throws SQLException {
		super(daoHelper);
	}

    /**
     * Column names used by the queries below; they must match the Pack table.
     */
    public static final String STRING_ID_COLUMN = "string_id";
    public static final String IS_LOADED_COLUMN = "is_loaded";
    public static final String TITLE_COLUMN = "title";
    

    /**
     * Upper-cases only the first character, so "rome" becomes "Rome" and "rOME" becomes "ROME". An
     * empty string is returned unchanged because substring(0,1) would throw on it. A null query
     * throws NullPointerException.
     */
    public String firstUp(String nameQuery) {
    	  if (nameQuery.isEmpty()) {
    	  	  return nameQuery;
    	  }
    	  return nameQuery.substring(0,1).toUpperCase() + nameQuery.substring(1);
    }
    
	/**
	 * For the query "rome" this builds title LIKE 'Rome%' OR title LIKE 'rome%'. An already
	 * capitalized query gives the same pattern twice. Any % or _ in the query acts as a LIKE
	 * wildcard.
	 */
	@Override
	public List<Pack> getPacksByNameQuery(String nameQuery) throws Exception {
		QueryBuilder<Pack, Integer> queryBuilder = 
			getOrmLiteDao().queryBuilder();
		queryBuilder.where().like(TITLE_COLUMN, firstUp(nameQuery) + "%")
			.or()
			.like(TITLE_COLUMN, nameQuery + "%");
		PreparedQuery<Pack> preparedQuery = queryBuilder.prepare();
		return getOrmLiteDao().query(preparedQuery);
	}
	
	/**
	 * Same prefix match as getPacksByNameQuery, but only packs whose is_loaded flag is true
	 * qualify.
	 */
	@Override
	public List<Pack> getLoadedPacksByNameQuery(final String nameQuery) throws Exception {
		QueryBuilder<Pack, Integer> queryBuilder = 
			getOrmLiteDao().queryBuilder();
		// loaded AND (capitalized prefix OR original prefix)
		Where<Pack, Integer> where = queryBuilder.where();
		where.and(
			where.eq(IS_LOADED_COLUMN, true),
			where.or(
				where.like(TITLE_COLUMN, firstUp(nameQuery) + "%"),
				where.like(TITLE_COLUMN, nameQuery + "%")));
		PreparedQuery<Pack> preparedQuery = queryBuilder.prepare();
		return getOrmLiteDao().query(preparedQuery);
	}

	/**
	 * Every pack whose is_loaded column is true, in no set order.
	 */
	@Override
	public List<Pack> getAllLoadedPacks() throws Exception {
		QueryBuilder<Pack, Integer> queryBuilder = 
			getOrmLiteDao().queryBuilder();
		queryBuilder.where().eq(IS_LOADED_COLUMN, true);
		PreparedQuery<Pack> preparedQuery = queryBuilder.prepare();
		return getOrmLiteDao().query(preparedQuery);
	}

	/**
	 * Returns the first pack whose title equals the name exactly, or null when there is none.
	 */
	@Override
	public Pack getPackByName(String name) throws Exception {
		QueryBuilder<Pack, Integer> queryBuilder = 
			getOrmLiteDao().queryBuilder();
		queryBuilder.where().eq(TITLE_COLUMN, name);
		PreparedQuery<Pack> preparedQuery = queryBuilder.prepare();
		return getOrmLiteDao().queryForFirst(preparedQuery);
	}
	
	/**
	 * Returns the first pack with this string_id, or null when no pack has it.
	 */
	@Override
	public Pack getPackByStringId(String stringId) throws Exception {
		QueryBuilder<Pack, Integer> queryBuilder = 
			getOrmLiteDao().queryBuilder();
		queryBuilder.where().eq(STRING_ID_COLUMN, stringId);
		PreparedQuery<Pack> preparedQuery = queryBuilder.prepare();
		return getOrmLiteDao().queryForFirst(preparedQuery);
	}

	/**
	 * A delete with no where clause removes every pack row.
	 */
	@Override
	public void deleteAllPacks() throws Exception {
		DeleteBuilder<Pack, Integer> deleteBuilder = getOrmLiteDao().deleteBuilder();
		PreparedDelete<Pack> preparedDelete = deleteBuilder.prepare();
		getOrmLiteDao().delete(preparedDelete);
		
	}

}
