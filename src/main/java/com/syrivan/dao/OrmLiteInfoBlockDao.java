/*
 * InfoBlock DAO with no extra queries; it inherits all of its behaviour from OrmLiteEntityDao.
 */
package com.syrivan.dao;

import com.syrivan.model.InfoBlock;

import java.sql.SQLException;

public class OrmLiteInfoBlockDao extends OrmLiteEntityDao<InfoBlock>
implements InfoBlockDao {

	public OrmLiteInfoBlockDao(OrmLiteDatabaseHelper daoHelper) throws SQLException {
		super(daoHelper);
	}

}
