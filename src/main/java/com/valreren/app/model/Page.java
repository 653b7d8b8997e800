/*
 * Stores a page row with a title, HTML body, link, ordering position, tags and category, and fills
 * it from a parsed JSON map. It gives its id and category to the shared interfaces and builds its
 * search column from the title alone.
 */
package com.valreren.app.model;

import com.valreren.app.model.base.Categorizable;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.parser.BaseParser;
import com.valreren.app.utils.Tools;
import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Page implements IdInterface,SearchableInterface, Categorizable {

    public static final String KEY_TITLE = "title";
    @DatabaseField(columnName= "_id")
    public String id;

    @DatabaseField
    public String title;

    @DatabaseField
    public String html;

    @DatabaseField
    public String url;

    @DatabaseField
    public Integer position;

    @DatabaseField
    public String appEventId;

    @DatabaseField
    public String tags;

    @DatabaseField
    public String categoryId;

    @DatabaseField
    public String _search;


    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setSearchField() {
        _search= Tools.createSearchField(title);
    }

    public void parseFromLinkedTreeMap(LinkedTreeMap<String,Object> itemObject,AppEvent appEvent) {

        this.id=(String)BaseParser.getValue(itemObject, "id");
        this.title=(String)BaseParser.getValue(itemObject, "title");
        this.html=(String)BaseParser.getValue(itemObject, "html");
        this.url=(String)BaseParser.getValue(itemObject, "url");
        this.tags=BaseParser.getValueJson(itemObject, "tags");
        this.position=BaseParser.getIntValue(itemObject, "position");
        // Unlike Notification and Speaker, appEvent is read here without a null check, so the
        // caller has to pass an event.
        this.appEventId=appEvent.id;

        // The category arrives as a nested object and only its id is kept. categoryId stays null
        // when the key is absent.
        Object categoryObject =BaseParser.getValue(itemObject, "category");
        if(categoryObject!=null) {
            this.categoryId=(String)BaseParser.getValue(categoryObject, "id");
        }

    }


    /**
     * A page has no color of its own, so callers get null.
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
