package com.valreren.app.event;

import com.valreren.app.model.AppEvent;

public class SynAppEventEvent {

    AppEvent event;

    public SynAppEventEvent(AppEvent event) {
        this.event = event;
    }

    public AppEvent getEvent() {
        return event;
    }
}
