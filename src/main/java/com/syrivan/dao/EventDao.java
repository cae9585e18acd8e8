/*
 * Events grouped by pack, with a lookup of one pack's events and bulk removal of them.
 */
package com.syrivan.dao;

import com.syrivan.model.Event;

import java.sql.SQLException;
import java.util.List;

public interface EventDao extends EntityDao<Event> {

	List<Event> getEventsOfPack(Integer packId) throws Exception;

	void removeEventsOfPack(Integer packId) throws SQLException;

}
