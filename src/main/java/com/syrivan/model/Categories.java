/*
 * Simple XML root for a categories document. Inline cat and catgroup entries are collected into
 * two optional lists, and a list stays null when its entries are absent.
 */
package com.syrivan.model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "categories")
public class Categories {

    @ElementList(entry = "cat", inline = true, required = false)
    protected List<POICategory> cat;
    @ElementList(entry = "catgroup", inline = true, required = false)
    protected List<POICategoryGroup> catgroup;

    public Categories() {
    }

    public List<POICategory> getCat() {
        return cat;
    }

    public void setCat(List<POICategory> cat) {
        this.cat = cat;
    }

    public List<POICategoryGroup> getCatgroup() {
        return catgroup;
    }

    public void setCatgroup(List<POICategoryGroup> catgroup) {
        this.catgroup = catgroup;
    }

}
