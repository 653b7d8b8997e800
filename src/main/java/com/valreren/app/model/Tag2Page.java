/*
 * Join row that links one tag to one page within one app event, mapped to a table by ORMLite.
 * appEventId, tagId and itemId share one unique index name, so ORMLite builds a single unique
 * index over all three, and a given tag-page pair can be stored only once per event. The generated
 * _id is only a row key, and the constants give the column names for queries.
 */
package com.valreren.app.model;

import com.valreren.app.repository.Tag2EntityInterface;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Tag2Page implements Tag2EntityInterface
{
    public final static String TAG_ITEM_ID = "page_id";
    public final static String APP_EVENT_ID_FIELD_NAME = "appEventId";
    public final static String TAG_ID_FIELD_NAME = "tag_id";

    @DatabaseField(generatedId = true, columnName = "_id")
    private int id;
    @DatabaseField(columnName = APP_EVENT_ID_FIELD_NAME, uniqueIndexName = "unique_tag2_page_ids")
    private String appEventId;
    @DatabaseField(columnName = TAG_ID_FIELD_NAME, uniqueIndexName = "unique_tag2_page_ids")
    private String tagId;
    @DatabaseField(columnName = TAG_ITEM_ID, uniqueIndexName = "unique_tag2_page_ids")
    private String itemId;

	public String getAppEventId()
	{
		return appEventId;
	}

	public void setAppEventId(String appEventId)
	{
		this.appEventId = appEventId;
	}


	@Override
	public String getTagId()
	{
		return tagId;
	}

	public void setTagId(String tagId)
	{
		this.tagId = tagId;
	}

	@Override
	public String getItemId()
	{
		return itemId;
	}

    public void setItemId(String itemid)
    {
        this.itemId = itemid;

    }
}
