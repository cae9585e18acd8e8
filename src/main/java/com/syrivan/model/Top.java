package com.syrivan.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;

/**
 * poi is filled from XML only. The stored link to POIs goes through TopPoi rows in topPois.
 */
@DatabaseTable(tableName = "top")
public class Top {

    @DatabaseField(generatedId = true)
    private Integer id;

    @ElementList(entry = "poi", inline = true, required = false)
    protected List<POI> poi;

    /**
     * Eager, so each loaded Top brings all its TopPoi rows. Each of those holds only the POI's id
     * unless refreshed.
     */
    @ForeignCollectionField(eager = true)
    private ForeignCollection<TopPoi> topPois;

    /**
     * A plain integer column, not a foreign key, so the database does not check that it points at
     * an existing row.
     */
    @DatabaseField(columnName = "parent_id")
    private Integer parentId;


    /**
     * Gets the value of the poi property.
     *
     * <p/>
     * <p/>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside this object.
     * This is why there is not a <CODE>set</CODE> method for the poi property.
     *
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getPoi().add(newItem);
     * </pre>
     *
     *
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link POI }
     *
     */
    public List<POI> getPoi() {
        // Created on first access, so callers never see null, even with no poi entries in the XML.
        if (poi == null) {
            poi = new ArrayList<POI>();
        }
        return this.poi;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public ForeignCollection<TopPoi> getTopPois() {
        return topPois;
    }

    public void setTopPois(ForeignCollection<TopPoi> topPois) {
        this.topPois = topPois;
    }

    public Integer getParentId() {
        return parentId;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }
}
