package com.syrivan.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;

/**
 * Images of a media block. The parsed list and the database collection are held separately, and
 * neither is filled from the other here.
 */
@DatabaseTable(tableName = "media_block")
public class MediaBlock {

    @DatabaseField(generatedId = true)
    private Integer id;

    /**
     * Required by default, so a media block with no image element fails to parse.
     */
    @ElementList(entry = "image", inline = true, name = "image")
    protected List<Image> image;

    /**
     * Lazy by default, so it is queried from the database when iterated.
     */
    @ForeignCollectionField
    protected ForeignCollection<Image> imagesDb;

    /**
     * Gets the value of the image property.
     *
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside this object.
     * This is why there is not a <CODE>set</CODE> method for the image property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getImage().add(newItem);
     * </pre>
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Image }
     *
     *
     */
    public List<Image> getImage() {
        if (image == null) {
            image = new ArrayList<Image>();
        }
        return this.image;
    }

    public ForeignCollection<Image> getImagesDb() {
        return imagesDb;
    }

    public void setImagesDb(ForeignCollection<Image> imagesDb) {
        this.imagesDb = imagesDb;
    }
}
