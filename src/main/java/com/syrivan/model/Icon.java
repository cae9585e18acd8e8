package com.syrivan.model;

import org.simpleframework.xml.Attribute;

/**
 * An element whose only data is an optional src attribute. src stays null when the attribute is
 * absent.
 */
public class Icon {

    @Attribute(required = false)
    protected String src;

    /**
     * Gets the value of the src property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getSrc() {
        return src;
    }

    /**
     * Sets the value of the src property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setSrc(String value) {
        this.src = value;
    }

}
