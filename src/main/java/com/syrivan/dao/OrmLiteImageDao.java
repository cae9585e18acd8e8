/*
 * OrmLite implementation of image storage that adds a listing filtered on the gallery_id column.
 */
package com.syrivan.dao;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.syrivan.model.Image;

import java.sql.SQLException;
import java.util.List;

public class OrmLiteImageDao extends OrmLiteEntityDao<Image> 
implements ImageDao {

	/**
	 * Foreign-key column linking an image to its gallery.
	 */
	public static final String GALLERY_COLUMN = "gallery_id";

	public OrmLiteImageDao(OrmLiteDatabaseHelper daoHelper) throws SQLException {
		super(daoHelper);
	}

	/**
	 * Returns every image of the gallery in no set order, or an empty list when the gallery has
	 * none.
	 */
	@Override
	public List<Image> getImagesOfGallery(int galleryId) throws SQLException {
		QueryBuilder<Image, Integer> queryBuilder = 
			getOrmLiteDao().queryBuilder();
		queryBuilder.where().eq(GALLERY_COLUMN, galleryId);
		PreparedQuery<Image> preparedQuery = queryBuilder.prepare();
		return getOrmLiteDao().query(preparedQuery);
	}

}
