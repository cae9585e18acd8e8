/*
 * OrmLite implementation of dictionary storage. The listing method filters on the language column
 * and sorts by category, then by the foreign column. The existence check uses the same filter but
 * stops at the first row. The bulk delete has no condition, so it empties the table.
 */
package com.syrivan.dao;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.syrivan.model.DictionaryItem;

import java.sql.SQLException;
import java.util.List;

public class OrmLiteDictionaryDao extends OrmLiteEntityDao<DictionaryItem> 
implements DictionaryItemDao {
	
	/**
	 * Column names used in the where and order-by clauses below; they must match the column names
	 * of the DictionaryItem table.
	 */
	public static final String LANGUAGE_COL = "language";
	public static final String FOREIGN_COL = "foreign";
	public static final String CATEGORY_COL = "category";
	
	public OrmLiteDictionaryDao(OrmLiteDatabaseHelper daoHelper) throws SQLException {
		super(daoHelper);
	}

	/**
	 * A delete builder with no where clause matches every row, so this removes the entries of
	 * every language, not just one.
	 */
	@Override
	public void deleteAllDictionaries() throws Exception {
		DeleteBuilder<DictionaryItem, Integer> deleteBuilder = getOrmLiteDao().deleteBuilder();
		PreparedDelete<DictionaryItem> preparedDelete = deleteBuilder.prepare();
		getOrmLiteDao().delete(preparedDelete);
	
	}

	/**
	 * Returns the rows of one language, sorted by category and then by foreign, both ascending.
	 * For example, rows (b,x), (a,z), (a,y) come back as (a,y), (a,z), (b,x).
	 */
	@Override
	public List<DictionaryItem> getDictionary(String language) throws Exception {
		QueryBuilder<DictionaryItem, Integer> queryBuilder = 
			getOrmLiteDao().queryBuilder();
		queryBuilder.where().eq(LANGUAGE_COL, language);
		queryBuilder.orderBy(CATEGORY_COL, true).orderBy(FOREIGN_COL, true);
		PreparedQuery<DictionaryItem> preparedQuery = queryBuilder.prepare();
		return getOrmLiteDao().query(preparedQuery);
	}
	
	/**
	 * True if at least one row has this language. queryForFirst returns null when nothing matches,
	 * which gives false.
	 */
	@Override
	public boolean existsLanguage(String language) throws Exception {
		QueryBuilder<DictionaryItem, Integer> queryBuilder = 
			getOrmLiteDao().queryBuilder();
		queryBuilder.where().eq(LANGUAGE_COL, language);
		PreparedQuery<DictionaryItem> preparedQuery = queryBuilder.prepare();
		DictionaryItem first = getOrmLiteDao().queryForFirst(preparedQuery);
		return first != null;
	}
	
}
