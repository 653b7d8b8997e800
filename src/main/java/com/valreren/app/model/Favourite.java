package com.valreren.app.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An item the user marked as favourite in one event; type is speaker, exhibitor, agenda_item,
 * attendee or sponsor.
 */
@DatabaseTable
public class Favourite {

    @DatabaseField(columnName = "_id", generatedId = true)
    public Integer id;

    @DatabaseField
    public String type;

    @DatabaseField
    public String itemId;

    @DatabaseField
    public String appEventId;
}
