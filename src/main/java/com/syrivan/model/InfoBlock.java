/*
 * Holds a pack's info facts in two separate forms: a list filled by the XML parser, and an OrmLite
 * foreign collection of the Item rows whose info_block_id points at this block. The parsed list
 * has no column, so it is not saved along with the block.
 */
package com.syrivan.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;

/**
 * The info element of a pack. Parsed items arrive in item; stored ones are reached through items.
 */
@DatabaseTable(tableName = "info_block")
public class InfoBlock {

    @DatabaseField(generatedId = true)
    private Integer id;

    @ElementList(entry = "item", inline = true, required = false)
    private List<Item> item;

    @ForeignCollectionField
    private ForeignCollection<Item> items;

    public InfoBlock() {
    }

    public Integer getId() {
        return id;
    }

    /**
     * Created empty on first use, so a block with no item children yields an empty list, not null.
     */
    public List<Item> getItem() {
        if (item == null) {
            item = new ArrayList<Item>();
        }
        return item;
    }

    /**
     * Null on a parsed or newly built block; OrmLite fills it only when the block is read from the
     * database.
     */
    public ForeignCollection<Item> getItems() {
        return items;
    }
}
