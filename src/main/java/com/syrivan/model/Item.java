/*
 * Maps an item element, taking its title and type attributes and its text as value, and stores it
 * in the item table. title is a required attribute, so parsing fails when it is absent. infoBlock
 * is not in the XML and is set through setInfoBlock before saving.
 */
package com.syrivan.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * One fact of an info block: &lt;item title="..." type="months"&gt;5 6 7&lt;/item&gt;. The months
 * type holds space-separated month numbers.
 */
@DatabaseTable(tableName = "item")
@Root(name = "item")
public class Item {

    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField
    @Attribute
    private String title;

    @DatabaseField
    @Attribute(required = false)
    private String type;

    /**
     * Kept as the raw text, for example "5 6 7"; nothing here parses it.
     */
    @DatabaseField
    @Text(required = false)
    private String value;

    @DatabaseField(columnName = "info_block_id", foreign = true)
    private InfoBlock infoBlock;

    public Item() {
    }

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setInfoBlock(InfoBlock infoBlock) {
        this.infoBlock = infoBlock;
    }
}
