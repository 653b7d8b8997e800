/*
 * Stores a match item copied from a parsed gson data object, keyed by its own id.
 */
package com.valreren.app.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class MatchItem {

    /**
     * id = true makes _id the table's primary key.
     */
    @DatabaseField(id = true, columnName = "_id")
    public String   id;

    @DatabaseField
    public String   name;

    @DatabaseField
    public Integer  position;

    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date updatedAt;

    public void parseFromParse(com.valreren.app.parser.gson.data.MatchItem matchItem)
    {
        id = matchItem.id;
        name = matchItem.name ;
        position = matchItem.position;

        // Treats updated_at as seconds; multiplying by 1000L gives milliseconds, e.g. 1700000000
        // becomes 1700000000000.
        updatedAt = new Date(matchItem.updated_at.longValue() * 1000L);
    }

}
