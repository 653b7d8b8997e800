/*
 * Turns each element of the content array into a Notification bound to the AppEvent given to the
 * constructor, collecting them in notifications. parseContent runs only for status 200.
 */
package com.valreren.app.parser;

import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Notification;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;

public class SyncCheckNotificationParser extends BaseParser {

    public ArrayList<Notification> notifications = new ArrayList<Notification>();
    AppEvent appEvent;

    public SyncCheckNotificationParser(String json, AppEvent appEvent) {
        super(json);
        this.appEvent = appEvent;
    }

    @Override
    protected void parseContent(Object contentObject) {

        for (Object o : (ArrayList<Object>)contentObject) {
            Notification notification = new Notification();
            // The same event object is passed to every notification.
            notification.parseFromLinkedTreeMap((LinkedTreeMap<String, Object>) o, this.appEvent);
            notifications.add(notification);
        }

    }
}
