/*
 * Looks up Section rows for an event in three ways: by type, by the voting track a section points
 * to, and by counting private ones. The two direct DAO queries catch SQLException and fall back to
 * null or 0.
 */
package com.valreren.app.repository;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Section;
import com.valreren.app.utils.Tools;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SectionRepository extends BaseRepository {
	ValrerenContext valrerenContext = ValrerenContext.getInstance();
	
	public SectionRepository(DatabaseHelper databaseHelper) {
		super(databaseHelper, Section.class);
	}

	@Override
	public Section findOneById(String id) {
		return (Section) super.findOneById(id);
	}
	
	/**
	 * Returns the first section of the given type in the event. There is no ordering, so ties come
	 * back in whatever order the database yields; returns null if none matches or the query fails.
	 */
	public Section findOneByType(String type, String currentAppEventid){

		Section sec = null;
		try {
			QueryBuilder<Section, Integer> queryBuilder = this.dao.queryBuilder();
			queryBuilder.setWhere(queryBuilder.where().eq("type", type).and().eq("appEventId", currentAppEventid));
			queryBuilder.limit(1L);
			PreparedQuery<Section> prepared = queryBuilder.prepare();
			List<Section> secs = this.dao.query(prepared);
			if(secs.size() > 0) {
				sec = secs.get(0);
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return sec;
	}
	
	public String findSectionIdByVotingTrack(String id_appEvent, String id_votingTrack){
		ArrayList<Section> sections = (ArrayList<Section>) this.getAll(id_appEvent);
		
		for(Section section : sections) {
			// The type check runs first, so getVotingTrackData is only reached for voting_track
			// sections. Returns the first matching section's id, or null if none matches.
			if(section.type.equals("voting_track") && section.getVotingTrackData().id.equals(id_votingTrack)){
				return section.id;
			}
		}
		return null;
	}
	
	/**
	 * Counts sections of the event whose isPublic column is false.
	 */
	public int countPrivateSections(String AppEventId) {
		int retVal = 0;
		try {
			QueryBuilder<Section, Integer> queryBuilder = this.dao.queryBuilder();
			queryBuilder.setWhere(queryBuilder.where().eq("isPublic", false).and().eq("appEventId", AppEventId));
			retVal = (int) queryBuilder.countOf();
		} catch (SQLException e) {
			Tools.logExceptionMessage(e);
		}
		return retVal;
	}
	
}
