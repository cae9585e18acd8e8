/*
 * Gallery DAO with no extra queries; all of its behaviour comes from OrmLiteEntityDao.
 */
package com.syrivan.dao;

import com.syrivan.model.Gallery;

import java.sql.SQLException;

public class OrmLiteGalleryDao extends OrmLiteEntityDao<Gallery>
implements GalleryDao {

	public OrmLiteGalleryDao(OrmLiteDatabaseHelper daoHelper) throws SQLException {
		super(daoHelper);
	}

}
