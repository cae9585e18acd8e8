/*
 * Item DAO with no extra queries; everything comes from OrmLiteEntityDao.
 */
package com.syrivan.dao;

import com.syrivan.model.Item;

import java.sql.SQLException;

public class OrmLiteItemDao extends OrmLiteEntityDao<Item>
implements ItemDao {

	public OrmLiteItemDao(OrmLiteDatabaseHelper daoHelper) throws SQLException {
		super(daoHelper);
	}

}
