/*
 * Ties Tag2EntityBaseRepository to the Tag2Video model class and answers its three name hooks with
 * the strings "tag2video", "video" and "video_id".
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Tag2Video;

public class Tag2VideoRepository extends Tag2EntityBaseRepository {
    public Tag2VideoRepository(DatabaseHelper databaseHelper) {
        super(databaseHelper, Tag2Video.class);
    }

    @Override
    protected String getTableEntityName() {
        return "tag2video";
    }

    @Override
    protected String getTableName() {
        return "video";
    }

    @Override
    protected String getFieldName() {
        return "video_id";
    }
}
