/*
 * Category row parsed from a server map and stored by ORMLite, linked to its section and event by
 * id strings only.
 */
package com.valreren.app.model;

import com.valreren.app.parser.BaseParser;
import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class Category {

    /**
     * These values equal the field names, which ORMLite uses as column names when none is given,
     * so queries can name columns through them.
     */
    public final static String  FIELD_SECTION_ID = "sectionId";
    public final static String  FIELD_PARENT = "parent";
    public final static String  FIELD_SECTION_LEVEL= "level";
    public final static String  FIELD_TITLE = "title";


    @DatabaseField(columnName = "_id")
    public String   id;

    @DatabaseField
    public Integer  level;

    @DatabaseField
    public String   title;

    @DatabaseField
    public String   sectionId;

    @DatabaseField
    public String   parent;

    @DatabaseField
    public String   color;

    @DatabaseField
    public String   appEventId;

    /**
     * DATE_LONG stores the date as epoch milliseconds in a numeric column.
     */
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date updatedAt;

    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> category, AppEvent appEvent)
    {
        id = (String) BaseParser.getValue(category, "id") ;
        level = (Integer) BaseParser.getIntValue(category, "level") ;
        title = (String) BaseParser.getValue(category, "title") ;
        // The section arrives as a nested object; only its id is kept.
        Object section =  BaseParser.getValue(category, "section") ;
        sectionId = (String) BaseParser.getValue(section, "id") ;
        parent = (String) BaseParser.getValue(category, "parent") ;
        color = (String) BaseParser.getValue(category, "color") ;

        updatedAt =  BaseParser.getDateValue(category, "updated_at");

        // appEvent must be non-null here.
        appEventId = appEvent.id;
    }
}
