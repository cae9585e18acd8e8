package com.syrivan.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * This type is both a database table and an XML root. XML-only fields (icon, cat) and table-only
 * fields (iconSrc, iconData, categories) are separate, so parsed values are stored only if copied
 * across.
 */
@DatabaseTable(tableName = "poi_category_group")
@Root(name = "POICategoryGroup")
public class POICategoryGroup {

    /**
     * Read from XML only. It has no column, so it is lost on save unless it is copied into iconSrc
     * or iconData.
     */
    @Attribute(required = false)
    protected String icon;

    @DatabaseField(columnName = "icon_src")
    private String iconSrc;

    @DatabaseField(generatedId = true)
    private Integer id;

    /**
     * The XML "id" attribute lands here, not in the generated id. It is non-null and unique in the
     * table, so inserting a second group with the same string id fails.
     */
    @DatabaseField(canBeNull = false, columnName = "string_id", indexName = "poi_category_group_string_id_idx", unique = true)
    @Attribute(name = "id")
    protected String stringId;

    @DatabaseField
    @Attribute
    protected String title;

    /**
     * Filled only by the XML parser and never persisted. Rows read back from the table expose
     * their categories through getCategories instead.
     */
    @ElementList(entry = "cat", inline = true, name = "POICategory", required = false)
    protected List<POICategory> cat;

    /**
     * Eager, so every query for a group also loads all of its categories.
     */
    @ForeignCollectionField(eager = true)
    private ForeignCollection<POICategory> categories;

    @DatabaseField(columnName = "icon_data", dataType = DataType.BYTE_ARRAY)
    private byte[] iconData;
    // exclude from JDBC
    private boolean selected;

    /**
     * Gets the value of the cat property.
     *
     * <p/>
     * <p/>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside this object.
     * This is why there is not a <CODE>set</CODE> method for the cat property.
     *
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getCat().add(newItem);
     * </pre>
     *
     *
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link POICategory }
     *
     */
    public List<POICategory> getCat() {
        // Created on first access, so callers never get null, even when the XML had no cat
        // entries.
        if (cat == null) {
            cat = new ArrayList<POICategory>();
        }
        return this.cat;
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
     * Gets the value of the icon property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getIcon() {
        return icon;
    }

    /**
     * Sets the value of the icon property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setIcon(String value) {
        this.icon = value;
    }


    /**
     * @return this category group icon resource
     */
    public String getIconSrc() {
        return iconSrc;
    }

    /**
     * @param iconSrc set this category group icon resource
     */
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

    /**
     * ORMLite fills this when the group is read through a DAO. On an object built from XML it
     * stays null.
     */
    public ForeignCollection<POICategory> getCategories() {
        return categories;
    }

    public void setCategories(ForeignCollection<POICategory> categories) {
        this.categories = categories;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
