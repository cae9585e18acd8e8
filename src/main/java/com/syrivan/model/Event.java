/*
 * One event, mapped both as a row of the event table and as an XML event element. Some fields are
 * XML-only (mts, editorsChoice, image, when, where). Others are column-only (pack, imageSrc,
 * imageThumbSrc, precisePlace, packDirName). intervals and destinations are neither parsed nor
 * stored here, so the column-only values must be set before saving a parsed event.
 */
package com.syrivan.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@DatabaseTable(tableName = "event")
@Root(name = "event")
public class Event {

    /**
     * The database key, distinct from internalId, which comes from the XML id attribute.
     */
    @DatabaseField(generatedId = true)
    private Integer id;

    /**
     * The XML attribute "id" is stored in internal_id, never in the generated key.
     */
    @DatabaseField(columnName = "internal_id")
    @Attribute(name = "id", required = false)
    private Integer internalId;

    @Attribute(required = false)
    private Integer mts;

    @Attribute(required = false)
    private Integer editorsChoice;

    @DatabaseField
    @Element(required = false)
    private String title;

    @DatabaseField
    @Element(required = false)
    private String description;

    @DatabaseField
    @Element(required = false)
    private String site;

    /**
     * ORMLite stores only the pack's id in pack_id. Without auto-refresh, a loaded Event holds a
     * Pack with just its id filled in.
     */
    @DatabaseField(columnName = "pack_id", foreign = true)
    private Pack pack;

    /**
     * The parsed image object is not stored; its paths live in imageSrc and imageThumbSrc.
     */
    @Element(required = false)
    private Image image;

    @DatabaseField(columnName = "image_src")
    private String imageSrc;

    @DatabaseField(columnName = "image_thumb_src")
    private String imageThumbSrc;

    @Element(name = "when", required = false)
    private EventWhen when;

    @Element(required = false)
    private EventWhere where;

    /**
     * A column of its own, separate from the precisePlace parsed into EventWhere.
     */
    @DatabaseField(columnName = "precise_place")
    private String precisePlace;

    @DatabaseField
    @Element(required = false)
    private String price;

    @DatabaseField(columnName = "pack_dir_name")
    private String packDirName;

    /**
     * Not annotated. EventInterval rows point back to the event through event_id instead.
     */
    private List<EventInterval> intervals;

    private List<EventDestination> destinations;

    /**
     * ORMLite and Simple XML both create instances by reflection through this no-argument
     * constructor.
     */
    public Event() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getInternalId() {
        return internalId;
    }

    public void setInternalId(Integer internalId) {
        this.internalId = internalId;
    }

    public Integer getMts() {
        return mts;
    }

    public void setMts(Integer mts) {
        this.mts = mts;
    }

    public Integer getEditorsChoice() {
        return editorsChoice;
    }

    public void setEditorsChoice(Integer editorsChoice) {
        this.editorsChoice = editorsChoice;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public Pack getPack() {
        return pack;
    }

    public void setPack(Pack pack) {
        this.pack = pack;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public String getImageSrc() {
        return imageSrc;
    }

    public void setImageSrc(String imageSrc) {
        this.imageSrc = imageSrc;
    }

    public EventWhen getWhen() {
        return when;
    }

    public void setWhen(EventWhen when) {
        this.when = when;
    }

    public EventWhere getWhere() {
        return where;
    }

    public void setWhere(EventWhere where) {
        this.where = where;
    }

    public String getImageThumbSrc() {
        return imageThumbSrc;
    }

    public void setImageThumbSrc(String imageThumbSrc) {
        this.imageThumbSrc = imageThumbSrc;
    }

    public String getPrecisePlace() {
        return precisePlace;
    }

    public void setPrecisePlace(String precisePlace) {
        this.precisePlace = precisePlace;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPackDirName() {
        return packDirName;
    }

    public void setPackDirName(String packDirName) {
        this.packDirName = packDirName;
    }

    public List<EventInterval> getIntervals() {
        return intervals;
    }

    public void setIntervals(List<EventInterval> intervals) {
        this.intervals = intervals;
    }

    public List<EventDestination> getDestinations() {
        return destinations;
    }

    public void setDestinations(List<EventDestination> destinations) {
        this.destinations = destinations;
    }

}
