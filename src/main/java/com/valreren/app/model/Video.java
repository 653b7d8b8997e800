/*
 * Maps one video record from a Gson-parsed map into an ORMLite-persisted row, and exposes it to
 * searching and category grouping. parseFromLinkedTreeMap fills the columns, and setSearchField
 * derives _search from name, so it should run after name is set.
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
public class Video implements IdInterface, SearchableInterface, Categorizable {
    public static final String KEY_NAME = "name";
    @DatabaseField(columnName = "_id")
    public String id;
    @DatabaseField
    public String appEventId;
    @DatabaseField
    public String url;
    @DatabaseField
    public String name;
    @DatabaseField
    public String tags;
    @DatabaseField
    public Integer position;

    @DatabaseField
    public String categoryId;

    @DatabaseField
    public String _search;

    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> json, AppEvent appEvent) {
        id = (String) BaseParser.getValue(json, "id");
        name = (String) BaseParser.getValue(json, "name");
        url = (String) BaseParser.getValue(json, "url");
        // Unlike the other fields, tags goes through getValueJson, which gives the single string
        // kept in the tags column.
        tags = BaseParser.getValueJson(json, "tags");
        position = BaseParser.getIntValue(json, "position");

        // With a null appEvent, appEventId keeps whatever value it already had.
        if (appEvent != null)
            appEventId = appEvent.id;

        /**categoria**/
        Object category = BaseParser.getValue(json, "category");
        // Only the nested category's id is kept; a missing category leaves categoryId unchanged.
        if (category != null)
            categoryId = (String) BaseParser.getValue(category, "id");
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setSearchField() {
        _search = Tools.createSearchField(name);
    }

    @Override
    public String getColor() {
        return null;
    }

    @Override
    public String getCategory() {
        return categoryId;
    }

}
