package com.valreren.app.event;

import com.valreren.app.model.App;

public class SynAppConfigEvent {

    App app;

    public SynAppConfigEvent(App app) {
        this.app = app;
    }
}
