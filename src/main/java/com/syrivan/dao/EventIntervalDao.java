/*
 * Intervals attached to events, listed by the owning event's id.
 */
package com.syrivan.dao;

import com.syrivan.model.EventInterval;

import java.util.List;

public interface EventIntervalDao extends EntityDao<EventInterval> {

	List<EventInterval> getIntervalsOfEvent(Integer eventId) throws Exception;
}
