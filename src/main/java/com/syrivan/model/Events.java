package com.syrivan.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The events element of a pack: the events listed inline.
 */
@Root(name = "events")
public class Events {

    @ElementList(entry = "event", inline = true, required = false)
    private List<Event> events;

    public List<Event> getEvents() {
        if (events == null) {
            events = new ArrayList<Event>();
        }
        return events;
    }
}
