/*
 * Page repository whose getAll and findOneById only cast the inherited results to Page types,
 * leaving the queries to the base class.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Page;

import java.util.List;

public class PageRepository extends BaseRepository {
	public PageRepository(DatabaseHelper databaseHelper) {
		super(databaseHelper, Page.class);
	}
	@Override
	public List<Page> getAll(String appEventId) {
		return (List<Page>) super.getAll(appEventId);
	}    
	@Override
	public Page findOneById(String id) {
		return (Page) super.findOneById(id);
	}
}
