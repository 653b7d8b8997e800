/*
 * Downloadable document row parsed from a server map and saved by ORMLite. It takes part in search
 * through _search and in category grouping through Categorizable. It is also built from the files
 * array of a generic document item, where no event is passed.
 */
package com.valreren.app.model;

import com.valreren.app.model.base.BaseDocument;
import com.valreren.app.model.base.Categorizable;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.parser.BaseParser;
import com.valreren.app.utils.Tools;
import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Document extends BaseDocument implements IdInterface, SearchableInterface, Categorizable {

    @DatabaseField(columnName = "_id")
    public String id;
    @DatabaseField
    public String name;
    @DatabaseField
    public String description;
    @DatabaseField
    public String filename;
    @DatabaseField
    public String url;
    @DatabaseField
    public String categoryId;
    @DatabaseField
    public String tags;
    @DatabaseField
    public String appEventId;
    @DatabaseField
    public Integer position;
    @DatabaseField
    public String _search;


    @Override
    protected String getTags() {
        return tags;
    }


    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> document, AppEvent appEvent)
    {
        id = (String) BaseParser.getValue(document, "id") ;

        name = (String) BaseParser.getValue(document, "name") ;
        description = (String) BaseParser.getValue(document, "description") ;
        filename = (String) BaseParser.getValue(document, "filename");
        url = (String) BaseParser.getValue(document, "url") ;
        // Tags are kept as JSON text and returned to BaseDocument through getTags.
        tags = BaseParser.getValueJson(document, "tags");

        position = BaseParser.getIntValue(document, "position");

        // The event is optional so that documents nested in a generic item, parsed with null,
        // still load; appEventId then stays null.
        if (appEvent != null) {
            appEventId = appEvent.id;
        }

        //category
        Object categoryLinkTreeMap =  BaseParser.getValue(document, "category") ;
        // Only the nested category's id is kept. With no category, categoryId stays null.
        if (categoryLinkTreeMap != null) {
            categoryId = (String) BaseParser.getValue(categoryLinkTreeMap, "id") ;
        }
    }

    public String getId() {
        return id;
    }

    public static final String KEY_NAME = "name";


    @Override
    public void setSearchField() {
        _search = Tools.createSearchField(name, description);
    }

    /**
     * Documents carry no color of their own.
     */
    @Override
    public String getColor() {
        return null;
    }

    @Override
    public String getCategory() {
        return categoryId;
    }




}
