/*
 * Binds the base repository to the App table and adds no queries of its own.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.App;

public class AppRepository extends BaseRepository {

	public AppRepository(DatabaseHelper db) {
		super(db, App.class);
	}

}
