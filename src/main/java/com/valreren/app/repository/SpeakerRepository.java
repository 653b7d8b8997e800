/*
 * Speaker repository whose findOneById and getAll only cast inherited results to Speaker types,
 * with querying left to the base class.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Speaker;

import java.util.List;

public class SpeakerRepository extends BaseRepository {
	public SpeakerRepository(DatabaseHelper databaseHelper) {
		super(databaseHelper, Speaker.class);
	}
	@Override
	public Speaker findOneById(String id) {
		return (Speaker) super.findOneById(id);
	}
	@Override
	public List<Speaker> getAll(String appEventId) {
		return (List<Speaker>) super.getAll(appEventId);
	}    
}
