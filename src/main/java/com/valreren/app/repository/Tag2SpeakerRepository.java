/*
 * Ties Tag2EntityBaseRepository to the Tag2Speaker model class and answers its three name hooks
 * with "tag2speaker", "speaker" and the column name held in KEY_SPEAKER_ID, which is "speaker_id".
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Tag2Speaker;

public class Tag2SpeakerRepository extends Tag2EntityBaseRepository {

    private static final String KEY_SPEAKER_ID = "speaker_id";

    public Tag2SpeakerRepository(DatabaseHelper databaseHelper) {
        super(databaseHelper, Tag2Speaker.class);
    }

    @Override
    protected String getTableEntityName() {
        return "tag2speaker";
    }

    @Override
    protected String getTableName() {
        return "speaker";
    }

    @Override
    protected String getFieldName() {
        return KEY_SPEAKER_ID;
    }
}
