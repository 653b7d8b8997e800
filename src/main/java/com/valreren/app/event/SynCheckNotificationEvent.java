package com.valreren.app.event;

import com.valreren.app.parser.SyncCheckNotificationParser;

public class SynCheckNotificationEvent {

    SyncCheckNotificationParser parser;

    public SynCheckNotificationEvent(SyncCheckNotificationParser parser) {
        this.parser = parser;
    }

    public int getNbNotifications() {
        return parser.notifications.size();
    }
}
