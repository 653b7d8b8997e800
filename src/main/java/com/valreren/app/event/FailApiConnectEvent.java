package com.valreren.app.event;

public class FailApiConnectEvent {

    String publicMessage;

    public FailApiConnectEvent(String publicMessage) {
        this.publicMessage = publicMessage;
    }

    public String getPublicMessage() {
        return publicMessage;
    }
}
