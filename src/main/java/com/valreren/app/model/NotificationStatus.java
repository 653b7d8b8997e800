package com.valreren.app.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Read state of one notification, kept apart so that a new sync of the notification keeps it.
 */
@DatabaseTable
public class NotificationStatus {

    @DatabaseField(columnName = "_id", generatedId = true)
    public Integer id;

    @DatabaseField
    public String notificationId;

    @DatabaseField
    public String appEventId;

    @DatabaseField
    public Boolean read;
}
