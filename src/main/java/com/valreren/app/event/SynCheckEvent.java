package com.valreren.app.event;

import com.valreren.app.model.AppEvent;
import com.valreren.app.parser.SynCheckEventParser;

public class SynCheckEvent {

    SynCheckEventParser parser;
    AppEvent appEvent;

    public SynCheckEvent(SynCheckEventParser parser, AppEvent appEvent) {
        this.parser = parser;
        this.appEvent = appEvent;
    }

    /**
     * True when the server answered and says the event has a newer version.
     */
    public boolean versionChange() {
        return parser.status.code == 200 && Boolean.TRUE.equals(parser.hasUpdated);
    }
}
