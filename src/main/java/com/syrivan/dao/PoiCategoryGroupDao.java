/*
 * Adds two single-group lookups for POICategoryGroup to EntityDao: by string id and by a
 * Categories value.
 */
package com.syrivan.dao;

import com.syrivan.model.Categories;
import com.syrivan.model.POICategoryGroup;

public interface PoiCategoryGroupDao extends EntityDao<POICategoryGroup> {

    public POICategoryGroup getByStringId(String stringId) throws Exception;

    public POICategoryGroup getPoiCategoryGroupByCategory(Categories category) throws Exception;

}
