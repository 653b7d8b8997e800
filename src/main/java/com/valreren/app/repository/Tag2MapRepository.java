/*
 * Ties Tag2EntityBaseRepository to the Tag2Map model class and answers its three name hooks with
 * the strings "tag2map", "map" and "map_id".
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Tag2Map;

public class Tag2MapRepository extends Tag2EntityBaseRepository {
    public Tag2MapRepository(DatabaseHelper databaseHelper) {
        super(databaseHelper, Tag2Map.class);
    }

    @Override
    protected String getTableEntityName() {
        return "tag2map";
    }

    @Override
    protected String getTableName() {
        return "map";
    }

    @Override
    protected String getFieldName() {
        return "map_id";
    }
}
