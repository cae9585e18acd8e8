/*
 * Links between events and destinations, queried by the event they belong to.
 */
package com.syrivan.dao;

import com.syrivan.model.EventDestination;

import java.util.List;

public interface EventDestinationDao extends EntityDao<EventDestination> {

	List<EventDestination> getDestinationsOfEvent(Integer eventId) throws Exception;

}
