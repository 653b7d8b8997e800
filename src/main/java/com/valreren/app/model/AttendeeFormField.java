package com.valreren.app.model;

/**
 * One field of the register and edit-profile forms, as listed in the app config
 * attendee_form_fields.
 */
public class AttendeeFormField {
    public String field_name;
    public String title;
    public boolean required;
}
