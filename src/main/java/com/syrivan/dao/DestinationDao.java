/*
 * Looks up destinations by owning pack and by textual identifier, on top of the generic CRUD
 * operations.
 */
package com.syrivan.dao;

import com.syrivan.model.Destination;

import java.util.List;

public interface DestinationDao extends EntityDao<Destination> {

	public List<Destination> getDestinationsOfPack(int packId) throws Exception;
	Destination getByStringId(String stringId) throws Exception;
}
