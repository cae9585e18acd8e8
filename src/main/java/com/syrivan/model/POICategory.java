package com.syrivan.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A category from a cat element, stored in poi_category. The title and id attributes are required,
 * and icon is optional.
 */
@DatabaseTable(tableName = "poi_category")
@Root(name = "cat")
public class POICategory {

    @DatabaseField
    @Attribute
    protected String title;
    /**
     * Exists only in XML. iconSrc and iconData are the stored fields, and parsing does not fill
     * them.
     */
    @Attribute(required = false)
    protected String icon;

    /**
     * Non-null and unique in the table, so each string_id maps to at most one category row. It is
     * also required when parsing.
     */
    @DatabaseField(canBeNull = false, indexName = "poi_category_string_id_idx", unique = true, columnName = "string_id")
    @Attribute(name = "id")
    protected String stringId;

    @DatabaseField(columnName = "icon_src")
    private String iconSrc;

    /**
     * Stored as a byte blob. The getter and setter pass the array itself, so changing the array
     * changes this object.
     */
    @DatabaseField(columnName = "icon_data", dataType = DataType.BYTE_ARRAY)
    private byte[] iconData;

    @DatabaseField(generatedId = true)
    private Integer id;

    /**
     * Foreign key to the category group. Only the group's id is loaded unless the group is
     * refreshed.
     */
    @DatabaseField(columnName = "category_group_id", foreign = true)
    private POICategoryGroup categoryGroup;

    public String getStringId() {
        return stringId;
    }

    public void setStringId(String stringId) {
        this.stringId = stringId;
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
     * Gets the value of the icon property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIcon() {
        return icon;
    }

    /**
     * Sets the value of the icon property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIcon(String value) {
        this.icon = value;
    }

    public String getIconSrc() {
        return iconSrc;
    }

    public void setIconSrc(String iconSrc) {
        this.iconSrc = iconSrc;
    }

    public byte[] getIconData() {
        return iconData;
    }

    public void setIconData(byte[] iconData) {
        this.iconData = iconData;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public POICategoryGroup getCategoryGroup() {
        return categoryGroup;
    }

    public void setCategoryGroup(POICategoryGroup categoryGroup) {
        this.categoryGroup = categoryGroup;
    }

}
