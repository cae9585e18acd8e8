/*
 * Typed EntityDao for TopPoi that declares no operations of its own.
 */
package com.syrivan.dao;

import com.syrivan.model.TopPoi;

public interface TopPoiDao extends EntityDao<TopPoi> {

}
