/*
 * Gallery of images, parsed from inline image elements into imagesFromXml and stored as a gallery
 * row. ORMLite reads the stored images lazily through the foreign collection from image rows that
 * reference a gallery. The parsed list itself is not persisted by this class.
 */
package com.syrivan.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

import org.simpleframework.xml.ElementList;

@DatabaseTable(tableName = "gallery")
public class Gallery {

    @DatabaseField(generatedId = true)
    private Integer id;

    /**
     * A plain integer column, not a foreign relation, so ORMLite does not load or check the
     * parent.
     */
    @DatabaseField(columnName = "parent_id")
    private Integer parentId;

    @ElementList(entry = "image", inline = true, required = false)
    protected List<Image> imagesFromXml;

    /**
     * eager = false: the collection queries the database each time it is iterated, so the DAO's
     * connection must still be open.
     */
    @ForeignCollectionField(eager = false)
    protected ForeignCollection<Image> images;

    public Gallery() {
    }

    public List<Image> getImagesFromXml() {
        return imagesFromXml;
    }

    public ForeignCollection<Image> getImages() {
        return images;
    }

    public void setImages(ForeignCollection<Image> images) {
        this.images = images;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setImagesFromXml(List<Image> imagesFromXml) {
        this.imagesFromXml = imagesFromXml;
    }

    public Integer getParentId() {
        return parentId;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

}
