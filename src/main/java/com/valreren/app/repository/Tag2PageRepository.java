/*
 * Ties Tag2EntityBaseRepository to the Tag2Page model class and answers its three name hooks with
 * the strings "tag2page", "page" and "page_id".
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Tag2Page;

public class Tag2PageRepository extends Tag2EntityBaseRepository {
    public Tag2PageRepository(DatabaseHelper databaseHelper) {
        super(databaseHelper, Tag2Page.class);
    }

    @Override
    protected String getTableEntityName() {
        return "tag2page";
    }

    @Override
    protected String getTableName() {
        return "page";
    }

    @Override
    protected String getFieldName() {
        return "page_id";
    }
}
