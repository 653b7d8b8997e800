/*
 * Binds the shared tag-link queries to agenda items. Links are in tag2agendaitem, entities are in
 * agendaitem, and agendaitem_id is the link column holding the agenda item id.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Tag2AgendaItem;

public class Tag2AgendaItemRepository extends Tag2EntityBaseRepository {
	
	public Tag2AgendaItemRepository(DatabaseHelper databaseHelper) {
		super(databaseHelper, Tag2AgendaItem.class);
	}

	@Override
	protected String getTableEntityName() {
		return "tag2agendaitem";
	}

	@Override
	protected String getTableName() {
		return "agendaitem";
	}

	@Override
	protected String getFieldName() {
		return "agendaitem_id";
	}
}
