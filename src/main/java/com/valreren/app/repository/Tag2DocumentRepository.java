/*
 * Binds the shared tag-link queries to documents. Links sit in tag2document, entities sit in
 * document, and document_id is the link column holding the document id.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Tag2Document;

public class Tag2DocumentRepository extends Tag2EntityBaseRepository {
	
	public Tag2DocumentRepository(DatabaseHelper databaseHelper) {
		super(databaseHelper, Tag2Document.class);
	}

	@Override
	protected String getTableEntityName() {
		return "tag2document";
	}

	@Override
	protected String getTableName() {
		return "document";
	}

	@Override
	protected String getFieldName() {
		return "document_id";
	}
}
