/*
 * Image persistence plus a listing of all images in one gallery.
 */
package com.syrivan.dao;

import com.syrivan.model.Image;

import java.sql.SQLException;
import java.util.List;

public interface ImageDao extends EntityDao<Image> {

	List<Image> getImagesOfGallery(int galleryId) throws SQLException;

}
