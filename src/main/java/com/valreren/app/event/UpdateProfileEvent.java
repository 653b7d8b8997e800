/*
 * Event holding the result of a profile update: the parser for the server response, the submitted
 * Register data and an optional file. getAttendee returns the attendee read by the parser, and
 * deleteFile removes the file when it is writable.
 */
package com.valreren.app.event;

import com.valreren.app.model.Attendee;
import com.valreren.app.parser.UpdateProfileParser;
import com.valreren.app.profile.Register;

import java.io.File;

public class UpdateProfileEvent {

    UpdateProfileParser updateProfileParser;
    Register profileObject;
    File file;

    public UpdateProfileEvent(UpdateProfileParser updateProfileParser, Register profileObject, File file) {
        this.updateProfileParser = updateProfileParser;
        this.profileObject = profileObject;
        this.file = file;
    }

    public UpdateProfileParser getUpdateProfileParser() {
        return updateProfileParser;
    }

    public Register getProfileObject() {
        return profileObject;
    }

    public Attendee getAttendee() {
        return updateProfileParser.getAttendee();
    }

    public void deleteFile() {
        // Nothing happens for a null or read-only file, and a failed delete is not reported.
        if ((file != null) && (file.canWrite())) {
            file.delete();
        }
    }

}
