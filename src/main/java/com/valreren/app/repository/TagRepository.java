package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Tag;

/**
 * Repository for Tag rows with no behaviour beyond the base repository.
 */
public class TagRepository extends BaseRepository {
    public TagRepository(DatabaseHelper databaseHelper) {
        super(databaseHelper, Tag.class);
    }
}
