package com.valreren.app.model.base;

/**
 * A rating given by the user, kept in Attendee.ratings under its object_id.
 */
public class Rating {
    public String object_id;
    public String object_type;
    public float value;
}
