/*
 * Holds one event tag from the sync: parseFromLinkedTreeMap fills id, name and update time from a
 * Gson map and stamps the owning event's id, and the tag menu reads the row back through getId and
 * getName.
 */
package com.valreren.app.model;

import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.parser.BaseParser;
import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Event tag from the sync "tag" list; the Tag2* link tables join it to the tagged items.
 */
@DatabaseTable
public class Tag2 implements TagMenuAdapter.TagMenuAdapterInterface {

    /**
     * Primary key taken from the server rather than generated, so it must be set, by parsing or
     * setId, before the row is stored.
     */
    @DatabaseField(id = true, columnName = "_id")
    private String id;
    @DatabaseField
    private String appEventId;
    @DatabaseField
    private String name;
    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date updatedAt;

    public Tag2() {
        // empty constructor for ormlite
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> itemObject, AppEvent appEvent) {
        // The casts expect JSON strings; a number, which Gson reads as a Double, would make the
        // cast throw ClassCastException.
        this.id = (String) BaseParser.getValue(itemObject, "id");
        this.name = (String) BaseParser.getValue(itemObject, "name");
        this.updatedAt = BaseParser.getDateValue(itemObject, "updated_at");
        this.appEventId = appEvent.id;
    }
}
