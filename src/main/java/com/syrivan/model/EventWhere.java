/*
 * XML where element holding an optional destinations block and a precise place string. Event keeps
 * its own precise_place column, so this value is only parsed here.
 */
package com.syrivan.model;

import com.j256.ormlite.field.DatabaseField;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "where")
public class EventWhere {

    @Element(required = false)
    private DestinationsBlock destinations;

    @DatabaseField(columnName = "precise_place")
    @Element(required = false)
    private String precisePlace;

    public EventWhere() {

    }

    public String getPrecisePlace() {
        return precisePlace;
    }

    public void setPrecisePlace(String precisePlace) {
        this.precisePlace = precisePlace;
    }

    public DestinationsBlock getDestinations() {
        return destinations;
    }

    public void setDestinations(DestinationsBlock destinations) {
        this.destinations = destinations;
    }

}
