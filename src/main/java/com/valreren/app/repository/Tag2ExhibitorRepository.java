/*
 * Binds the shared tag-link queries to exhibitors. Links sit in tag2exhibitor, entities sit in
 * exhibitor, and exhibitor_id is the link column holding the exhibitor id.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Tag2Exhibitor;

public class Tag2ExhibitorRepository extends Tag2EntityBaseRepository {
	
	public Tag2ExhibitorRepository(DatabaseHelper databaseHelper) {
		super(databaseHelper, Tag2Exhibitor.class);
	}

	@Override
	protected String getTableEntityName() {
		return "tag2exhibitor";
	}

	@Override
	protected String getTableName() {
		return "exhibitor";
	}

	@Override
	protected String getFieldName() {
		return "exhibitor_id";
	}
}
