/*
 * Holds a notification row tied to an event, filled from a parsed JSON map, with a search column
 * and a custom payload that is decoded on demand. parseFromLinkedTreeMap stores custom_data as
 * JSON text. getCustomDataObject decodes that text on its first call into the inner CustomData,
 * which carries an object type and an object id. _search stays null until setSearchField fills it
 * from the title.
 */
package com.valreren.app.model;

import com.valreren.app.model.base.IdInterface;
import com.valreren.app.parser.BaseParser;
import com.valreren.app.utils.Tools;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class Notification implements IdInterface,SearchableInterface {
    /**
     * These values match the field names, which ORMLite uses as column names by default.
     */
    public static final String KEY_DATE_SEND = "dateSend";
    public static final String KEY_TITLE = "title";

    @DatabaseField(columnName= "_id")
    public String id;

    @DatabaseField
    public String description;

    @DatabaseField
    public String appEventId;


    @DatabaseField
    public Boolean showInHome;

    public Boolean isRead;

    @DatabaseField
    public String title;


    @DatabaseField
    public String _search;

    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date dateSend;

    @DatabaseField
    public String customData;

    protected CustomData customDataObject;

    public Notification() {

    }

    public void parseFromLinkedTreeMap(LinkedTreeMap<String,Object> itemObject,AppEvent appEvent) {

        this.id=(String)BaseParser.getValue(itemObject, "id");
        this.description=(String)BaseParser.getValue(itemObject, "description");
        this.showInHome=(Boolean)BaseParser.getValue(itemObject, "show_in_home");
        this.title=(String)BaseParser.getValue(itemObject, "title");
        this.dateSend=BaseParser.getDateValue(itemObject, "date_send");
        this.customData=BaseParser.getValueJson(itemObject, "custom_data");

        // appEventId stays null when no event is passed.
        if(appEvent!=null)
        this.appEventId=appEvent.id;
    }


    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setSearchField() {
        _search= Tools.createSearchField(title);
    }

    /**
     * The payload is decoded only once. When customData is null, every call returns null.
     * Otherwise the first call builds the object and caches it for later calls.
     */
    public CustomData getCustomDataObject() {
        if(customDataObject==null && customData!=null) {
            customDataObject= new CustomData();
            Gson gson= new Gson();
            customDataObject.parseFromLinkedTreeMap(gson.fromJson(customData,java.util.Map.class));

        }
        return customDataObject;
    }


    /**
     * This is an inner class, so each instance belongs to a Notification, and it is only created
     * from getCustomDataObject.
     */
    public class CustomData {
        public String object_type;
        public String object_id;

        public void parseFromLinkedTreeMap(java.util.Map map) {

            // When the stored text is JSON null, Gson returns a null map and map.get throws. Both
            // fields are then left null.
            try {
                this.object_type=  (String)map.get("object_type");
                this.object_id=(String)map.get("object_id");
            }
            catch (NullPointerException e) {
                return;
            }
        }

    }
}
