/*
 * Builds one fixed Notification sample in memory, returned alone or in a one-element list, through
 * a builder that copies its five arguments into the fields of the same name.
 */
package com.valreren.app.mock;

import com.valreren.app.model.Notification;

import java.util.ArrayList;
import java.util.Date;

public class NotificationMock
{
    public static ArrayList<?> getNotifications()
    {
        ArrayList<Notification> notifications = new ArrayList<Notification>();
        notifications.add(getNotification());
        return notifications;
    }

    public static Notification getNotification()
    {
        // The description is an HTML paragraph using an entity for the accented letter, the send
        // date is a fixed millisecond timestamp, and showInHome is false.
        return getNotification(
                "53bfeb49790f635d3800001b",
                "Notificación evento Madrid",
                "<p>Notificaci&oacute;n evento Madrid</p>",
                new Date(1405086780000L),
                false
        );
    }

    public static Notification getNotification(String id,
                             String title,
                             String description,
                             Date dateSend,
                             Boolean showInHome)
    {
        Notification notification = new Notification();
        notification.id = id;
        notification.title = title;
        notification.description = description;
        notification.dateSend = dateSend;
        notification.showInHome = showInHome;
        return notification;
    }
}
