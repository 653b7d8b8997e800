package com.valreren.app.model;

import com.valreren.app.utils.Tools;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links an attendee to one event and holds the attendee's search text for that event's list.
 * DatabaseHelper adds the unique index on (appEventId, attendeeId).
 */
@DatabaseTable
public class AttendeeEvent {

    @DatabaseField(columnName = "_id", generatedId = true)
    public Integer id;

    @DatabaseField
    public String appEventId;

    @DatabaseField(foreign = true, columnName = "attendeeId")
    public Attendee attendee;

    @DatabaseField
    public String _search;

    public void populateByEventAndAttendee(AppEvent appEvent, Attendee attendee) {
        this.appEventId = appEvent.id;
        this.attendee = attendee;
        this._search = Tools.createSearchField(attendee.name, attendee.company);
    }
}
