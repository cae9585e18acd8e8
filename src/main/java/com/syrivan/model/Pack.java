package com.syrivan.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * Stored in the "pack" table and also filled from XML. destinationsBlock, image, flag and
 * eventsXml are XML-only. The table keeps iconSrc, flagSrc and the destinations and events
 * collections instead.
 */
@DatabaseTable(tableName = "pack")
public class Pack {

    /**
     * Optional in XML. Because the type is a primitive long, a missing attribute leaves 0, which
     * is then stored.
     */
    @Attribute(required = false)
    @DatabaseField
    protected long size;

    @DatabaseField(generatedId = true)
    private Integer id;

    /**
     * Optional in XML but non-null and unique in the table. A pack parsed without an id attribute
     * cannot be inserted, and a repeated id fails the unique index.
     */
    @DatabaseField(canBeNull = false, columnName = "string_id", indexName = "pack_string_id_idx", unique = true)
    @Attribute(name = "id", required = false)
    protected String stringId;

    @DatabaseField
    @Element(required = false)
    protected String title;

    @DatabaseField(columnName = "prepositional_title")
    @Element(required = false)
    private String prepositionalTitle;

    @Attribute(required = false)
    @DatabaseField
    protected String url;

    /**
     * Only the info block's row id is stored. On a plain query this object has just its id set
     * until it is refreshed.
     */
    @DatabaseField(columnName = "info_block_id", foreign = true)
    @Element(required = false)
    protected InfoBlock info;

    /**
     * XML-only. The parsed block is not saved; stored destinations are reached through
     * getDestinations.
     */
    @Element(name = "destinations", required = false)
    protected DestinationsBlock destinationsBlock;

    /**
     * Foreign reference. Only the Top's id is stored, and a plain query fills in just that id.
     */
    @DatabaseField(columnName = "top_id", foreign = true)
    @Element(required = false)
    protected Top top;

    @DatabaseField
    @Element(required = false)
    protected String headline;

    @DatabaseField
    @Element(required = false)
    protected String description;

    @Element(required = false)
    protected Image image;

    @Element(required = false)
    protected Flag flag;

    /**
     * XML form of the events. The stored events are the separate events collection.
     */
    @Element(name = "events", required = false)
    private Events eventsXml;

    /**
     * Foreign reference whose id PackWrapper passes to the manager to fetch images.
     */
    @DatabaseField(columnName = "gallery_id", foreign = true)
    @Element(required = false)
    protected Gallery gallery;

    @DatabaseField(columnName = "icon_src")
    private String iconSrc;

    @DatabaseField(columnName = "flag_src")
    private String flagSrc;

    /**
     * Not eager, so the destination rows are read from the database only when the collection is
     * iterated.
     */
    @ForeignCollectionField
    private ForeignCollection<Destination> destinations;

    @ForeignCollectionField
    private ForeignCollection<Event> events;

    /**
     * A nullable Boolean. PackWrapper unboxes it, so it must be set before a wrapper reads it.
     */
    @DatabaseField(columnName = "is_loaded")
    private Boolean isLoaded;

    @DatabaseField(columnName = "thumb_src")
    private String thumbSrc;

    @DatabaseField(columnName = "pack_dir_name")
    private String packDirName;


    /**
     * Gets the value of the title property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the value of the title property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setTitle(String value) {
        this.title = value;
    }

    /**
     * Gets the value of the info property.
     *
     * @return possible object is
     * {@link InfoBlock }
     *
     */
    public InfoBlock getInfo() {
        return info;
    }

    /**
     * Sets the value of the info property.
     *
     * @param value allowed object is
     *              {@link InfoBlock }
     */
    public void setInfo(InfoBlock value) {
        this.info = value;
    }

    /**
     * Gets the value of the destinationBlock property.
     *
     * @return possible object is
     * {@link DestinationsBlock }
     *
     */
    public DestinationsBlock getDestinationBlock() {
        return destinationsBlock;
    }

    /**
     * Same field as setDestinationsBlock; both setter pairs read and write destinationsBlock.
     */
    public void setDestinationBlock(DestinationsBlock block) {
        destinationsBlock = block;
    }


    /**
     * Gets the value of the top property.
     *
     * @return possible object is
     * {@link Top }
     *
     */
    public Top getTop() {
        return top;
    }

    public Events getEventsXml() {
        return eventsXml;
    }

    public void setEventsXml(Events events) {
        this.eventsXml = events;
    }

    /**
     * Sets the value of the top property.
     *
     * @param value allowed object is
     *              {@link Top }
     */
    public void setTop(Top value) {
        this.top = value;
    }

    /**
     * Gets the value of the stringId property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getStringId() {
        return stringId;
    }

    /**
     * Sets the value of the stringId property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setStringId(String value) {
        this.stringId = value;
    }

    /**
     * Gets the value of the size property.
     *
     */
    public long getSize() {
        return size;
    }

    /**
     * Sets the value of the size property.
     *
     */
    public void setSize(long value) {
        this.size = value;
    }

    /**
     * Gets the value of the url property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getUrl() {
        return url;
    }

    /**
     * Sets the value of the url property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setUrl(String value) {
        this.url = value;
    }

    /**
     * @return the headline
     */
    public String getHeadline() {
        return headline;
    }

    /**
     * @param headline the headline to set
     */
    public void setHeadline(String headline) {
        this.headline = headline;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the image
     */
    public Image getImage() {
        return image;
    }

    /**
     * @param image the image to set
     */
    public void setImage(Image image) {
        this.image = image;
    }

    /**
     * @return the flag
     */
    public Flag getFlag() {
        return flag;
    }

    /**
     * @param flag the flag to set
     */
    public void setFlag(Flag flag) {
        this.flag = flag;
    }

    /**
     * @return the gallery
     */
    public Gallery getGallery() {
        return gallery;
    }

    /**
     * @param gallery the gallery to set
     */
    public void setGallery(Gallery gallery) {
        this.gallery = gallery;
    }


    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * @return the icon src
     */
    public String getIconSrc() {
        return iconSrc;
    }

    /**
     * @param iconSrc the icon src to set
     */
    public void setIconSrc(String iconSrc) {
        this.iconSrc = iconSrc;
    }


    public String getFlagSrc() {
        return flagSrc;
    }

    public void setFlagSrc(String flagSrc) {
        this.flagSrc = flagSrc;
    }

    public ForeignCollection<Destination> getDestinations() {
        return destinations;
    }

    public void setDestinations(ForeignCollection<Destination> destinations) {
        this.destinations = destinations;
    }


    /**
     * Same value as isLoaded(). Both return the boxed field, which may be null.
     */
    public Boolean getLoaded() {
        return isLoaded;
    }

    public Boolean isLoaded() {
        return isLoaded;
    }

    public void setLoaded(Boolean loaded) {
        isLoaded = loaded;
    }

    public String getPrepositionalTitle() {
        return prepositionalTitle;
    }

    public void setPrepositionalTitle(String prepositionalTitle) {
        this.prepositionalTitle = prepositionalTitle;
    }

    public String getThumbSrc() {
        return thumbSrc;
    }

    public void setThumbSrc(String thumbSrc) {
        this.thumbSrc = thumbSrc;
    }

    public String getPackDirName() {
        return packDirName;
    }

    public void setPackDirName(String packDirName) {
        this.packDirName = packDirName;
    }

    public DestinationsBlock getDestinationsBlock() {
        return destinationsBlock;
    }

    public void setDestinationsBlock(DestinationsBlock destinationsBlock) {
        this.destinationsBlock = destinationsBlock;
    }

    public ForeignCollection<Event> getEvents() {
        return events;
    }

    public void setEvents(ForeignCollection<Event> events) {
        this.events = events;
    }
}
