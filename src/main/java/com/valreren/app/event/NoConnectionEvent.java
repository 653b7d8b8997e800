/*
 * Event for a missing connection that carries one int message value.
 */
package com.valreren.app.event;

public class NoConnectionEvent {

    Integer message;

    public NoConnectionEvent(int message) {
        this.message = message;
    }

    public int getMessage() {
        return message;
    }
}
