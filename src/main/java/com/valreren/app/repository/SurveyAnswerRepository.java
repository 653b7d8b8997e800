/*
 * Fetches the stored answer for a survey through the ORMLite DAO for SurveyAnswer.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.SurveyAnswer;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class SurveyAnswerRepository extends BaseRepository {
	public SurveyAnswerRepository(DatabaseHelper databaseHelper) {
		super(databaseHelper, SurveyAnswer.class);
	}
	/**
	 * Takes the first row whose surveyId matches. There is no ordering, so if several exist any
	 * one may come back; returns null when none matches or the query fails.
	 */
	public SurveyAnswer findOneBySurveyId(String survey_id) {
		SurveyAnswer SurveyAnswer = null;
		try {
			QueryBuilder<SurveyAnswer, Integer> queryBuilder = this.dao.queryBuilder();
			queryBuilder.setWhere(queryBuilder.where().eq("surveyId", survey_id));
			queryBuilder.limit(1L);
			PreparedQuery<SurveyAnswer> prepared = queryBuilder.prepare();
			List<SurveyAnswer> SurveyAnswers = this.dao.query(prepared);
			if(SurveyAnswers.size() > 0) {
				SurveyAnswer = SurveyAnswers.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return SurveyAnswer;
	}
}
