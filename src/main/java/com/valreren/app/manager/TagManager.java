/*
 * Keeps an in-memory active tag and active day per id, in two separate maps that are not
 * persisted. The clean methods swap in a fresh empty map, so a lookup afterwards returns null
 * until that id is set again.
 */
package com.valreren.app.manager;

import android.content.Context;

import java.util.HashMap;

public class TagManager extends BaseManager
{
    HashMap<String, String> tags = new HashMap<String, String>();
    HashMap<String, Long> days = new HashMap<String, Long>();

    public TagManager(Context context)
    {
        super(context);
    }

    public void setActiveTag(String id, String tag)
    {
        this.tags.put(id,tag);
    }

    public String getActiveTag(String id)
    {
        return tags.get(id);
    }

    public void cleanTags()
    {
        this.tags = new HashMap<String, String>();
    }

    public void setActiveDay(String id, Long day)
    {
        this.days.put(id,day);
    }

    public Long getActiveDay(String id)
    {
        return days.get(id);
    }

    public void cleanDays()
    {
        this.days = new HashMap<String, Long>();
    }
}
