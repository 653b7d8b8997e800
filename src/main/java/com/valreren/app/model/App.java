/*
 * Keeps the app-wide configuration as an ORMLite row whose primary key id defaults to 1, so every
 * instance built with the default id addresses the same row. populateFromParser copies the
 * settings from AppConfParser content and stores the attendee form field list as text.
 * getAttendeeFormFields decodes that text back into objects with Gson. equals and hashCode cover
 * all settings but not id, so two instances with the same settings are equal whatever their id.
 */
package com.valreren.app.model;

import com.valreren.app.parser.gson.AppConfParser;
import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class App {
    @DatabaseField(columnName = "_id", id = true)
    public int id = 1;
    @DatabaseField
    public String title;
    @DatabaseField
    public String description;
    @DatabaseField
    public String icon;
    @DatabaseField
    public String splash;
    /**
     * Boolean wrappers keep three states, and null, TRUE and FALSE all count as different values
     * in equals.
     */
    @DatabaseField
    public Boolean allowUserRegistration;
    @DatabaseField
    public Boolean allowMessages;
    @DatabaseField
    public Boolean documentsDownloadable;
    @DatabaseField
    public Boolean privateApp;
    @DatabaseField
    public Boolean multievent;
    @DatabaseField
    public String timezone;
    @DatabaseField
    public Boolean hasLinkedinIntegration;
    @DatabaseField
    public Boolean hasTermOfUse;
    @DatabaseField
    public String termOfUse;
    @DatabaseField
    public Boolean registrationNeedsEmailValidation;
    @DatabaseField
    public Boolean usersAttendToEventWhenRegistering;
    /**
     * Starts as true for a new instance, but populateFromParser overwrites it with the parser's
     * value, including null.
     */
    @DatabaseField
    public Boolean showLabelsInCarousel = true;
    /**
     * JSON text of the attendee form field array; the snake_case name is used as is.
     */
    @DatabaseField
    public String attendee_form_fields;
    @DatabaseField
    public Boolean hasAppPassword;
    @DatabaseField
    public Boolean matchesEnabled;

    public App() {
    }

    @Override
    public boolean equals(Object o) {
        // Compares the 19 settings fields in turn with null-aware checks and returns false at the
        // first mismatch.
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        App app = (App) o;

        // On each line, when this side is null the other side must also be null; otherwise the
        // wrapper's equals decides.
        if (allowMessages != null ? !allowMessages.equals(app.allowMessages) : app.allowMessages != null) return false;
        if (allowUserRegistration != null ? !allowUserRegistration.equals(app.allowUserRegistration) : app.allowUserRegistration != null)
            return false;
        if (description != null ? !description.equals(app.description) : app.description != null) return false;
        if (documentsDownloadable != null ? !documentsDownloadable.equals(app.documentsDownloadable) : app.documentsDownloadable != null)
            return false;
        if (icon != null ? !icon.equals(app.icon) : app.icon != null) return false;
        if (multievent != null ? !multievent.equals(app.multievent) : app.multievent != null) return false;
        if (privateApp != null ? !privateApp.equals(app.privateApp) : app.privateApp != null) return false;
        if (splash != null ? !splash.equals(app.splash) : app.splash != null) return false;
        if (timezone != null ? !timezone.equals(app.timezone) : app.timezone != null) return false;
        if (title != null ? !title.equals(app.title) : app.title != null) return false;
        if (hasLinkedinIntegration != null ? !hasLinkedinIntegration.equals(app.hasLinkedinIntegration) : app.hasLinkedinIntegration != null)
            return false;
        if (hasTermOfUse != null ? !hasTermOfUse.equals(app.hasTermOfUse) : app.hasTermOfUse != null)
            return false;
        if (termOfUse != null ? !termOfUse.equals(app.termOfUse) : app.termOfUse != null)
            return false;
        if (registrationNeedsEmailValidation != null ? !registrationNeedsEmailValidation.equals(app.registrationNeedsEmailValidation) : app.registrationNeedsEmailValidation != null)
            return false;
        if (usersAttendToEventWhenRegistering != null ? !usersAttendToEventWhenRegistering.equals(app.usersAttendToEventWhenRegistering) : app.usersAttendToEventWhenRegistering != null)
            return false;
        if (showLabelsInCarousel != null ? !showLabelsInCarousel.equals(app.showLabelsInCarousel) : app.showLabelsInCarousel != null)
            return false;
        if (attendee_form_fields != null ? !attendee_form_fields.equals(app.attendee_form_fields) : app.attendee_form_fields != null)
            return false;
        if (hasAppPassword != null ? !hasAppPassword.equals(app.hasAppPassword) : app.hasAppPassword != null)
            return false;
        return matchesEnabled != null ? matchesEnabled.equals(app.matchesEnabled) : app.matchesEnabled == null;
    }

    @Override
    public int hashCode() {
        // Hashes the same 19 fields that equals compares, so equal instances get equal hashes. A
        // null field adds 0 and each step multiplies by 31, with int overflow wrapping. With only
        // title and description set, the value after two steps is 31 * title.hashCode() +
        // description.hashCode(), which is then multiplied by 31 for each of the 17 remaining
        // steps.
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (icon != null ? icon.hashCode() : 0);
        result = 31 * result + (splash != null ? splash.hashCode() : 0);
        result = 31 * result + (allowUserRegistration != null ? allowUserRegistration.hashCode() : 0);
        result = 31 * result + (allowMessages != null ? allowMessages.hashCode() : 0);
        result = 31 * result + (documentsDownloadable != null ? documentsDownloadable.hashCode() : 0);
        result = 31 * result + (privateApp != null ? privateApp.hashCode() : 0);
        result = 31 * result + (multievent != null ? multievent.hashCode() : 0);
        result = 31 * result + (timezone != null ? timezone.hashCode() : 0);
        result = 31 * result + (hasLinkedinIntegration != null ? hasLinkedinIntegration.hashCode() : 0);
        result = 31 * result + (hasTermOfUse != null ? hasTermOfUse.hashCode() : 0);
        result = 31 * result + (termOfUse != null ? termOfUse.hashCode() : 0);
        result = 31 * result + (registrationNeedsEmailValidation != null ? registrationNeedsEmailValidation.hashCode() : 0);
        result = 31 * result + (usersAttendToEventWhenRegistering != null ? usersAttendToEventWhenRegistering.hashCode() : 0);
        result = 31 * result + (showLabelsInCarousel != null ? showLabelsInCarousel.hashCode() : 0);
        result = 31 * result + (attendee_form_fields != null ? attendee_form_fields.hashCode() : 0);
        result = 31 * result + (hasAppPassword != null ? hasAppPassword.hashCode() : 0);
        result = 31 * result + (matchesEnabled != null ? matchesEnabled.hashCode() : 0);

        return result;
    }

    public AttendeeFormField[] getAttendeeFormFields() {
        // Returns null rather than an empty array when nothing is stored; otherwise Gson builds
        // one AttendeeFormField per array element and throws if the text does not match that
        // shape.
        AttendeeFormField[] array = null;
        if (this.attendee_form_fields != null) {
            Gson gson = new Gson();
            array = gson.fromJson(this.attendee_form_fields, AttendeeFormField[].class);
        }
        return array;

    }

    /**
     * Copies every setting from parser.content and leaves id unchanged. parser.content and its
     * attendee_form_fields must be non-null, because toString is called on the latter.
     */
    public void populateFromParser(AppConfParser parser) {
        this.title = parser.content.title;
        this.description = parser.content.description;
        this.icon = parser.content.icon;
        this.splash = parser.content.splash;
        this.allowUserRegistration = parser.content.allow_user_registration;
        this.allowMessages = parser.content.allow_messages;
        this.documentsDownloadable = parser.content.documents_downloadable;
        this.privateApp = parser.content.private_app;
        this.multievent = parser.content.multievent;
        this.timezone = parser.content.timezone;
        this.hasLinkedinIntegration = parser.content.has_linkedin_integration;
        this.hasTermOfUse = parser.content.has_term_of_use;
        this.termOfUse = parser.content.term_of_use;
        this.registrationNeedsEmailValidation = parser.content.registration_needs_email_validation;
        this.usersAttendToEventWhenRegistering = parser.content.users_attend_to_event_when_registering;
        this.showLabelsInCarousel = parser.content.show_labels_in_carousel;
        this.attendee_form_fields = parser.content.attendee_form_fields.toString();
        this.hasAppPassword = parser.content.has_app_password;
        this.matchesEnabled = parser.content.matches_enabled;
    }
}
