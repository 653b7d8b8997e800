/*
 * Ties Tag2EntityBaseRepository to the Tag2Section model class and answers its three name hooks
 * with the strings "tag2section", "section" and "section_id".
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Tag2Section;

public class Tag2SectionRepository extends Tag2EntityBaseRepository {
    public Tag2SectionRepository(DatabaseHelper databaseHelper) {
        super(databaseHelper, Tag2Section.class);
    }

    @Override
    protected String getTableEntityName() {
        return "tag2section";
    }

    @Override
    protected String getTableName() {
        return "section";
    }

    @Override
    protected String getFieldName() {
        return "section_id";
    }
}
