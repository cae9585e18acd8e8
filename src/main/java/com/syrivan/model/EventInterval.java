/*
 * One time range of an event. It is read from XML as numeric attributes and stored as Date columns
 * tied to its event by event_id. The XML fields (indeterminateInt, sinceDateInt, untilDateInt)
 * have no columns, and the column fields are not read from XML. Nothing in this class converts
 * between the two sets. compareTo gives a sort order by start, then end.
 */
package com.syrivan.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@DatabaseTable(tableName = "event_interval")
@Root(name = "interval")
public class EventInterval implements Comparable<EventInterval> {

    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField(columnName = "since_date")
    private Date sinceDate;

    @DatabaseField(columnName = "until_date")
    private Date untilDate;

    /**
     * Stored flag. The XML form arrives as the integer indeterminateInt.
     */
    @DatabaseField
    private Boolean indeterminate;

    @Attribute(name = "indeterminate", required = false)
    private Integer indeterminateInt;

    /**
     * Long values parsed from attributes. They reach sinceDate and untilDate only if some caller
     * converts them.
     */
    @Attribute(name = "sinceDate", required = false)
    private Long sinceDateInt;

    @Attribute(name = "untilDate", required = false)
    private Long untilDateInt;

    /**
     * Only the event's id is stored in event_id.
     */
    @DatabaseField(columnName = "event_id", foreign = true)
    private Event event;

    public EventInterval() {
    }

    public Long getSinceDateInt() {
        return sinceDateInt;
    }

    public void setSinceDateInt(Long sinceDateInt) {
        this.sinceDateInt = sinceDateInt;
    }

    public Long getUntilDateInt() {
        return untilDateInt;
    }

    public void setUntilDateInt(Long untilDateInt) {
        this.untilDateInt = untilDateInt;
    }

    public Integer getIndeterminateInt() {
        return indeterminateInt;
    }

    public void setIndeterminateInt(Integer indeterminateInt) {
        this.indeterminateInt = indeterminateInt;
    }

    public Date getSinceDate() {
        return sinceDate;
    }

    public void setSinceDate(Date sinceDate) {
        this.sinceDate = sinceDate;
    }

    public Date getUntilDate() {
        return untilDate;
    }

    public void setUntilDate(Date untilDate) {
        this.untilDate = untilDate;
    }

    public Boolean getIndeterminate() {
        return indeterminate;
    }

    /**
     * Returns the boxed Boolean, same as getIndeterminate, so it may be null.
     */
    public Boolean isIndeterminate() {
        return indeterminate;
    }

    public void setIndeterminate(Boolean indeterminate) {
        this.indeterminate = indeterminate;
    }

    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    @Override
    public int compareTo(EventInterval interval) {
        int result;
        if (this.sinceDate != null && interval.sinceDate != null) {
            if (this.sinceDate.equals(interval.sinceDate)) {
                if (this.untilDate != null && interval.untilDate != null) {
                    result = this.untilDate.compareTo(interval.untilDate);
                } else if (this.untilDate == null && interval.untilDate == null) {
                    result = 0;
                } else {
                    result = this.untilDate != null ? 1 : -1;
                }
            } else {
                result = this.sinceDate.compareTo(interval.sinceDate);
            }
        } else if (this.sinceDate == null && interval.sinceDate == null) {
            result = 0;
        } else {
            result = this.sinceDate != null ? 1 : -1;
        }
        return result;
    }
}
