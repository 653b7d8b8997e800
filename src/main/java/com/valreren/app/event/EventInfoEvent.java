package com.valreren.app.event;

import com.valreren.app.parser.gson.data.Event;

/**
 * Event info from the server; redeemCode is the code it was redeemed with, or null.
 */
public class EventInfoEvent {

    Event event;
    String redeemCode;

    public EventInfoEvent(Event event, String redeemCode) {
        this.event = event;
        this.redeemCode = redeemCode;
    }

    public Event getEvent() {
        return event;
    }

    public String getRedeemCode() {
        return redeemCode;
    }
}
