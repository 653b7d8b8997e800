/*
 * Repository for Document rows that reuses BaseRepository's queries and returns findOneById's
 * result as a Document.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Document;

public class DocumentRepository extends BaseRepository {

    public DocumentRepository(DatabaseHelper db) {
        super(db, Document.class);
    }

    @Override
    public Document findOneById(String id) {
        return (Document) super.findOneById(id);
    }
}
