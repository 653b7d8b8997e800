/*
 * Stored communication entry parsed from a server map. Section, category and file arrive as nested
 * objects, and only their ids are kept, linking the row to other tables by string id.
 */
package com.valreren.app.model;

import com.valreren.app.parser.BaseParser;
import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable
public class Communication implements Serializable {

    /**
     * Values match the field names that ORMLite uses as column names, so FIELD_SECTION_ID is
     * section, not sectionId.
     */
    public final static String  FIELD_TITLE         = "title";
    public final static String  FIELD_SECTION_ID    = "section";
    public final static String  FIELD_CATEGORY      = "category";
    public final static String  FIELD_SUBTITLE      = "subtitle";

    @DatabaseField(columnName = "_id")
    public String   id;
    @DatabaseField
    public String   title;
    @DatabaseField
    public String   description;
    @DatabaseField
    public String   subtitle;
    @DatabaseField
    public String   section;
    @DatabaseField
    public String   category;
    @DatabaseField
    public String   file;
    /**
     * Saved as epoch milliseconds.
     */
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date     updatedAt;
    @DatabaseField
    public String   appEventId;


    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> communication, AppEvent appEvent)
    {
        id = (String) BaseParser.getValue(communication, "id") ;

        title = (String) BaseParser.getValue(communication, "title") ;
        subtitle = (String) BaseParser.getValue(communication, "subtitle") ;
        description = (String) BaseParser.getValue(communication, "description") ;

        Object section_object =  BaseParser.getValue(communication, "section") ;
        section = (String) BaseParser.getValue(section_object, "id") ;

        Object category_object =  BaseParser.getValue(communication, "category") ;
        category = (String) BaseParser.getValue(category_object, "id") ;

        // The file is optional: with no nested object the field stays null, which hasFile reports.
        // Section and category are read without that check.
        Object file_object =  BaseParser.getValue(communication, "file") ;
        if (file_object!=null) {
            file = (String) BaseParser.getValue(file_object, "id");
        }

        updatedAt = BaseParser.getDateValue(communication,"updated_at");
        // Requires a non-null appEvent.
        appEventId = appEvent.id;
    }

    /**
     * True only when a nested file object was present and its id was copied.
     */
    public boolean hasFile() {
        return file != null;
    }

}
