/*
 * Holds one question asked about an agenda item, filled from a parsed server map by
 * parseFromLinkedTreeMap. The asker may be an attendee, a speaker, both or neither. Each nested
 * object is created and parsed only when its key has a value, so the other stays null.
 */
package com.valreren.app.model;

import com.valreren.app.parser.BaseParser;
import com.google.gson.internal.LinkedTreeMap;

import java.io.Serializable;
import java.util.Date;

public class AgendaQuestion implements Serializable {
    public String id;
    public String agendaId;
    public Attendee attendee;
    public Speaker speaker;
    public String fullName;
    public String body;
    public Date createdAt;

    public AgendaQuestion() {
    }

    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> item) {
        this.id = (String) BaseParser.getValue(item, "id");
        // The agenda id is read from the key agenda.
        this.agendaId = (String) BaseParser.getValue(item, "agenda");

        Object tmpAttendee = BaseParser.getValue(item, "attendee");
        if (tmpAttendee != null) {
            this.attendee = new Attendee();
            this.attendee.parseFromLinkedTreeMap((LinkedTreeMap<String, Object>) tmpAttendee);
        }

        Object tmpSpeaker = BaseParser.getValue(item, "speaker");
        if (tmpSpeaker != null) {
            this.speaker = new Speaker();
            // Speaker parsing receives no event.
            this.speaker.parseFromLinkedTreeMap((LinkedTreeMap<String, Object>) tmpSpeaker, null);
        }

        this.fullName = (String) BaseParser.getValue(item, "fullname");
        this.body = (String) BaseParser.getValue(item, "body");
        this.createdAt = BaseParser.getDateValue(item, "created_at");
    }
}
