/*
 * Wrapper for the XML when element, whose inline interval children fill intervals. getIntervals
 * creates an empty list when none was parsed.
 */
package com.syrivan.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "when")
public class EventWhen {

    @ElementList(entry = "interval", inline = true, name = "interval")
    List<EventInterval> intervals;

    public EventWhen() {
    }

    public List<EventInterval> getIntervals() {
        if (intervals == null) {
            intervals = new ArrayList<EventInterval>();
        }
        return this.intervals;
    }

}
