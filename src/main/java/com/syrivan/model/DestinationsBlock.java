package com.syrivan.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;

/**
 * Holds destination elements listed inline, without a wrapping element.
 */
public class DestinationsBlock {

    @ElementList(entry = "destination", inline = true, name = "destination", required = false)
    protected List<Destination> dest;


    /**
     * Gets the value of the dest property.
     *
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside this object.
     * This is why there is not a <CODE>set</CODE> method for the dest property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDest().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Destination }
     *
     *
     */
    public List<Destination> getDest() {
        // Created lazily, so callers never get null, whether the object is new or no destination
        // entry was parsed.
        if (dest == null) {
            dest = new ArrayList<Destination>();
        }
        return this.dest;
    }

}
