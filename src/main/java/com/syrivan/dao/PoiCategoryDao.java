/*
 * Adds a single POICategory lookup by string id to the generic EntityDao operations.
 */
package com.syrivan.dao;

import com.syrivan.model.POICategory;

public interface PoiCategoryDao extends EntityDao<POICategory> {

    public POICategory getByStringId(String stringId) throws Exception;

}
