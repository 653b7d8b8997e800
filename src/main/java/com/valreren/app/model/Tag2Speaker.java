/*
 * Records one tag-to-speaker link within an event, laid out as Tag2AgendaItem is but with the item
 * column named speaker_id; the constants give the column names for building queries.
 */
package com.valreren.app.model;

import com.valreren.app.repository.Tag2EntityInterface;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Join row linking a tag to a speaker within one event.
 */
@DatabaseTable
public class Tag2Speaker implements Tag2EntityInterface
{
    public final static String TAG_ITEM_ID = "speaker_id";
    public final static String APP_EVENT_ID_FIELD_NAME = "appEventId";
    public final static String TAG_ID_FIELD_NAME = "tag_id";

    /**
     * Generated local key; a link's uniqueness rests on the composite index over the other three
     * columns, not on this id.
     */
    @DatabaseField(generatedId = true, columnName = "_id")
    private int id;
    @DatabaseField(columnName = APP_EVENT_ID_FIELD_NAME, uniqueIndexName = "unique_tag2_speaker_ids")
    private String appEventId;
    @DatabaseField(columnName = TAG_ITEM_ID, uniqueIndexName = "unique_tag2_speaker_ids")
    private String itemId;
    @DatabaseField(columnName = TAG_ID_FIELD_NAME, uniqueIndexName = "unique_tag2_speaker_ids")
    private String tagId;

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

	/**
	 * Sets the generic itemId, stored in column speaker_id and returned by getItemId, which is how
	 * shared link code sees the speaker.
	 */
	public void setSpeakerId(String itemId)
	{
		this.itemId = itemId;
	}
}
