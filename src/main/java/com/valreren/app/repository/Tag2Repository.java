/*
 * Repository for Tag2 rows, adding nothing to what BaseRepository does for that model class.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Tag2;

public class Tag2Repository extends BaseRepository{
    public Tag2Repository(DatabaseHelper databaseHelper) {
        super(databaseHelper, Tag2.class);
    }
}
