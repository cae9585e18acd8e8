/*
 * Maps a destination element of the pack XML through the Simple XML annotations and stores it as a
 * row of the destination table through the OrmLite annotations. The XML id attribute goes to
 * stringId, while id is a row key that the database generates. Gallery and top are parsed as
 * nested elements but saved only as foreign keys. pack has no XML mapping and must be set in code
 * after parsing.
 */
package com.syrivan.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A destination (city or region) of a pack. Inside an event's where block the same element
 * carries only its id and a title attribute, kept apart in eventTitle.
 */
@DatabaseTable(tableName = "destination")
@Root(name = "destination")
public class Destination {

    /**
     * Null until the row is inserted; it is not the id attribute of the XML.
     */
    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField(columnName = "string_id")
    @Attribute(name = "id")
    private String stringId;

    @Attribute(name = "type", required = false)
    @DatabaseField
    private String type;

    /**
     * Has no database column, so it exists only on an instance that was just parsed and is null on
     * one read back from the table.
     */
    @Attribute(name = "title", required = false)
    private String eventTitle;

    @DatabaseField
    @Element(required = false)
    private String title;

    @DatabaseField
    @Element(required = false)
    private String headline;

    @DatabaseField
    @Element(required = false)
    private String description;

    /**
     * Only the gallery's id is stored in gallery_id; a Destination read back holds a Gallery with
     * just its id filled in until it is refreshed.
     */
    @DatabaseField(columnName = "gallery_id", foreign = true)
    @Element(required = false)
    private Gallery gallery;

    @DatabaseField(columnName = "top_id", foreign = true)
    @Element(required = false)
    private Top top;

    /**
     * Not mapped from the XML: setPack must be called before saving, or pack_id stays null.
     */
    @DatabaseField(columnName = "pack_id", foreign = true)
    private Pack pack;

    /**
     * Both the XML parser and OrmLite build instances through this no-argument constructor.
     */
    public Destination() {
    }

    public Integer getId() {
        return id;
    }

    public String getStringId() {
        return stringId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getEventTitle() {
        return eventTitle;
    }

    public Gallery getGallery() {
        return gallery;
    }

    public void setGallery(Gallery gallery) {
        this.gallery = gallery;
    }

    public Top getTop() {
        return top;
    }

    public void setTop(Top top) {
        this.top = top;
    }

    public void setPack(Pack pack) {
        this.pack = pack;
    }
}
