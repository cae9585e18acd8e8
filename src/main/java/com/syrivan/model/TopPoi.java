/*
 * Join row of the top_poi table that links one Top to one POI; each foreign column stores only the
 * referenced row's id, and Top reads these rows eagerly through its topPois collection.
 */
package com.syrivan.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "top_poi")
public class TopPoi {

    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField(columnName = "top_id", foreign = true)
    private Top top;

    @DatabaseField(columnName = "poi_id", foreign = true)
    private POI poi;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Top getTop() {
        return top;
    }

    public void setTop(Top top) {
        this.top = top;
    }

    public POI getPoi() {
        return poi;
    }

    public void setPoi(POI poi) {
        this.poi = poi;
    }

}
