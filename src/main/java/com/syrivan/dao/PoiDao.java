/*
 * Adds POI lookups to EntityDao: one POI by string id, and a pack's POIs, either all of them or
 * filtered by a name query.
 */
package com.syrivan.dao;

import com.syrivan.model.POI;

import java.util.List;

public interface PoiDao extends EntityDao<POI> {

    POI getPoiByStringId(String stringId) throws Exception;

    public List<POI> getAllPoiOfPack(String packDirName) throws Exception;

    public List<POI> getAllPoiOfPackByNameQuery(String packDirName, String nameQuery) throws Exception;

}
