/*
 * Database row tying an event to one destination. It holds copies of the destination's string id
 * and title rather than a foreign key into the destination table. It has no XML mapping, so code
 * fills it through the setters and setEvent before saving it.
 */
package com.syrivan.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A destination an event takes place in, stored by its string id and title.
 */
@DatabaseTable(tableName = "event_destination")
public class EventDestination {

    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField(columnName = "event_id", foreign = true)
    private Event event;

    @DatabaseField(columnName = "string_id")
    private String stringId;

    @DatabaseField
    private String title;

    public EventDestination() {
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public String getStringId() {
        return stringId;
    }

    public void setStringId(String stringId) {
        this.stringId = stringId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
