/*
 * Tag with an id, a name and the app event it belongs to, mapped to columns through ORMLite
 * annotations and shown through the tag menu adapter interface.
 */
package com.valreren.app.model;

import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.utils.Tools;
import com.j256.ormlite.field.DatabaseField;

public class Tag implements TagMenuAdapter.TagMenuAdapterInterface
{
    public static final String KEY_NAME = "name";

    @DatabaseField(id = true, columnName = "_id")
	private String id;
    @DatabaseField
	private String appEventId;
    @DatabaseField
	private String name;

	public Tag()
	{
		// empty constructor for ormlite
	}

	/**
	 * Returns the name, so text built from a tag shows its name; this is null when no name is set.
	 */
	@Override 
	public String toString()
	{
		return getName();
	}

	
	
	public Tag(String id, String name, String appEventId)
	{
        this.id = id;
		this.name = name;
		this.appEventId = appEventId;
	}
	
	@Override
    public String getId()
    {
    	return id;
    }

	public void setId(String id)
    {
    	this.id = id;
    }

	public String getAppEventId()
	{
		return appEventId;
	}

	public void setAppEventId(String appEventId)
	{
		this.appEventId = appEventId;
	}

	@Override
    public String getName()
    {
    	return name;
    }

	public void setName(String name)
    {
    	this.name = name;
    }

	/**
	 * Replaces id with the result of Tools.md5 on the given string, not with the string itself.
	 */
	public void assign(String id)
	{
        String result = Tools.md5(id);
        this.id = result;
	}

}
