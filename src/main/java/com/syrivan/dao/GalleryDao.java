/*
 * Gallery persistence using only the generic operations of EntityDao.
 */
package com.syrivan.dao;

import com.syrivan.model.Gallery;

public interface GalleryDao extends EntityDao<Gallery> {

}
