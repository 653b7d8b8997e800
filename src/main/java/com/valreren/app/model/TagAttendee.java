package com.valreren.app.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links an attendee tag to an attendee (columns tag_id and attendee_id).
 */
@DatabaseTable
public class TagAttendee {

    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField(foreign = true)
    public Tag tag;

    @DatabaseField(foreign = true)
    public Attendee attendee;

    public TagAttendee() {
        // empty constructor for ormlite
    }

    public TagAttendee(Tag tag, Attendee attendee) {
        this.tag = tag;
        this.attendee = attendee;
    }
}
