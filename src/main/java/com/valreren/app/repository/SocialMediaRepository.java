/*
 * SocialMedia repository whose getAll and findOneById only cast the inherited results to
 * SocialMedia types; all querying stays in the base class.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.SocialMedia;

import java.util.List;

public class SocialMediaRepository extends BaseRepository {
	public SocialMediaRepository(DatabaseHelper databaseHelper) {
		super(databaseHelper, SocialMedia.class);
	}    
	@Override
	public List<SocialMedia> getAll(String appEventId) {
		return (List<SocialMedia>) super.getAll(appEventId);
	}    
	@Override
	public SocialMedia findOneById(String id) {
		return (SocialMedia) super.findOneById(id);
	}
}
