package com.syrivan.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A point of interest from the POI element and the poi table. geo and icon exist only in XML, and
 * zoom, lat, _long and iconSrc are the stored counterparts. Parsing does not fill the stored
 * fields.
 */
@DatabaseTable(tableName = "poi")
@Root(name = "POI")
public class POI {

    @DatabaseField
    @Element (required = false)
    protected String title;

    @DatabaseField
    @Element (required = false)
    protected String address;

    @Element (required = false)
    protected Geo geo;

    /**
     * Held as one string, not a list, in both XML and the column.
     */
    @DatabaseField
    @Element (required = false)
    protected String categories;

    /**
     * Taken from the required id attribute, so parsing fails without it. The unique index rejects
     * a second row with the same string_id, so a lookup by string_id finds at most one row.
     */
    @DatabaseField(canBeNull = false, indexName = "poi_string_id_idx", unique = true, columnName = "string_id")
    @Attribute(name = "id")
    protected String stringId;

    @Element (required = false)
    protected Icon icon;

    @DatabaseField(columnName = "icon_src")
    private String iconSrc;

    /**
     * Local generated key, separate from stringId.
     */
    @DatabaseField(generatedId = true)
    private Integer id;

    /**
     * Parsed from the gallery element but stored only as gallery_id. The Gallery needs an id
     * before this row is saved.
     */
    @DatabaseField(columnName = "gallery_id", foreign = true)
    @Element(name = "gallery", required = false)
    private Gallery gallery;

    @DatabaseField
    protected Double zoom;

    @DatabaseField
    protected Double lat;

    /**
     * The column is named long to match the XML attribute, and the field is _long because long is
     * a keyword.
     */
    @DatabaseField(columnName = "long")
    protected Double _long;

    @DatabaseField
    @Element(required = false)
    private String description;

    @DatabaseField(columnName = "pack_dir_name")
    private String packDirName;

    @DatabaseField
    private String destination;

    /**
     * Neither stored nor parsed. It starts at 0 rather than null, so a POI whose distance was
     * never set reads as 0.
     */
    private Double distance = 0D;

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    /**
     * Gets the value of the title property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the value of the title property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTitle(String value) {
        this.title = value;
    }

    /**
     * Gets the value of the address property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAddress() {
        return address;
    }

    /**
     * Sets the value of the address property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAddress(String value) {
        this.address = value;
    }

    /**
     * Gets the value of the geo property.
     * 
     * @return
     *     possible object is
     *     {@link Geo }
     *     
     */
    public Geo getGeo() {
        return geo;
    }

    /**
     * Sets the value of the geo property.
     * 
     * @param value
     *     allowed object is
     *     {@link Geo }
     *     
     */
    public void setGeo(Geo value) {
        this.geo = value;
    }

    public String getCategories() {
        return categories;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public String getStringId() {
        return stringId;
    }

    public void setStringId(String stringId) {
        this.stringId = stringId;
    }

    /**
     * Gets the value of the icon property.
     * 
     * @return
     *     possible object is
     *     {@link Icon }
     *     
     */
    public Icon getIcon() {
        return icon;
    }

    /**
     * Sets the value of the icon property.
     * 
     * @param value
     *     allowed object is
     *     {@link Icon }
     *     
     */
    public void setIcon(Icon value) {
        this.icon = value;
    }

    public Gallery getGallery() {
        return gallery;
    }

    public void setGallery(Gallery gallery) {
        this.gallery = gallery;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getIconSrc() {
        return iconSrc;
    }

    public void setIconSrc(String iconSrc) {
        this.iconSrc = iconSrc;
    }

    public Double getZoom() {
        return zoom;
    }

    public void setZoom(Double zoom) {
        this.zoom = zoom;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLong() {
        return _long;
    }

    public void setLong(Double _long) {
        this._long = _long;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPackDirName() {
        return packDirName;
    }

    public void setPackDirName(String packDirName) {
        this.packDirName = packDirName;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }
}
