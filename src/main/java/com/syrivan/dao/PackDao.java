/*
 * Contract for pack storage beyond the generic EntityDao operations: listing loaded packs,
 * searching by name query with or without the loaded filter, single lookups by string id or name,
 * and removing every pack.
 */
package com.syrivan.dao;

import com.syrivan.model.Pack;

import java.util.List;

public interface PackDao extends EntityDao<Pack> {

    public List<Pack> getAllLoadedPacks() throws Exception;

    public List<Pack> getLoadedPacksByNameQuery(String nameQuery) throws Exception;

    public Pack getPackByStringId(String stringId) throws Exception;

    public List<Pack> getPacksByNameQuery(String nameQuery) throws Exception;

    public Pack getPackByName(String name) throws Exception;

    public void deleteAllPacks() throws Exception;

}
