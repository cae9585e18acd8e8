package com.syrivan.model;

import org.simpleframework.xml.Attribute;

/**
 * Map coordinates with a zoom level. All three attributes are required, so parsing fails if any of
 * them is missing.
 */
public class Geo {

    @Attribute
    protected Double zoom;
    @Attribute
    protected Double lat;
    /**
     * The attribute is named long, which is a Java keyword. The field is therefore _long, and the
     * accessors are getLong and setLong.
     */
    @Attribute(name = "long")
    protected Double _long;

    /**
     * Gets the value of the zoom property.
     *
     * @return
     *     possible object is
     *     {@link Double }
     *
     */
    public Double getZoom() {
        return zoom;
    }

    /**
     * Sets the value of the zoom property.
     *
     * @param value
     *     allowed object is
     *     {@link Double }
     *
     */
    public void setZoom(Double value) {
        this.zoom = value;
    }

    /**
     * Gets the value of the lat property.
     *
     * @return
     *     possible object is
     *     {@link Double }
     *
     */
    public Double getLat() {
        return lat;
    }

    /**
     * Sets the value of the lat property.
     *
     * @param value
     *     allowed object is
     *     {@link Double }
     *
     */
    public void setLat(Double value) {
        this.lat = value;
    }

    /**
     * Gets the value of the long property.
     *
     * @return
     *     possible object is
     *     {@link Double }
     *
     */
    public Double getLong() {
        return _long;
    }

    /**
     * Sets the value of the long property.
     *
     * @param value
     *     allowed object is
     *     {@link Double }
     *
     */
    public void setLong(Double value) {
        this._long = value;
    }

}
