package com.valreren.app.model;

import com.valreren.app.R;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.utils.Tools;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.HashMap;

/**
 * Social media link of an event (sync "social_media"); type tells the kind of feed, such as
 * "twitter-hashtag".
 */
@DatabaseTable
public class SocialMedia implements IdInterface, SearchableInterface {

    /**
     * Icon per type. The lists unbox the result, so a type with no own icon gets the generic one.
     */
    public static final HashMap<String, Integer> iconResources = new HashMap<String, Integer>() {
        @Override
        public Integer get(Object type) {
            Integer icon = super.get(type);
            return icon != null ? icon : R.drawable.social_media_other;
        }
    };

    @DatabaseField(columnName = "_id")
    public String id;

    @DatabaseField
    public String name;

    @DatabaseField
    public String url;

    @DatabaseField
    public String type;

    @DatabaseField
    public Integer position;

    @DatabaseField
    public String appEventId;

    @DatabaseField
    public String _search;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setSearchField() {
        _search = Tools.createSearchField(name);
    }
}
