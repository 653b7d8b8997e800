/*
 * Reads Survey rows, including the surveys tied to one agenda item.
 */
package com.valreren.app.repository;

import com.valreren.app.filter.Filter;
import com.valreren.app.filter.SurveyInDateFilter;
import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Survey;

import java.util.ArrayList;
import java.util.HashMap;

public class SurveyRepository extends BaseRepository {
	public SurveyRepository(DatabaseHelper databaseHelper) {
		super(databaseHelper, Survey.class);
	}    

	@Override
	public Survey findOneById(String id) {
		return (Survey) super.findOneById(id);
	}
	
	/**
	 * Loads the event's surveys through the inherited filter with the in_date filter applied, then
	 * keeps those whose inAgenda accepts the agenda item id. The result is an empty list, not
	 * null, when none pass.
	 */
	public ArrayList<Survey> findByAgendaItemId(String appEventId, String agendaItemId) {
		HashMap<String, Filter> filters = new HashMap<String, Filter>();
		filters.put("in_date", new SurveyInDateFilter());
		
		ArrayList<Survey> surveys = (ArrayList<Survey>) getAllByFilter(appEventId, filters);
		ArrayList<Survey> surveysResult = new ArrayList<Survey>();
		for (Survey survey : surveys) {
			if(survey.inAgenda(agendaItemId)) {
				surveysResult.add(survey);
			}
		}
		return surveysResult;
	}
}
