package com.valreren.app.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The user's answers to one survey as JSON of question id to value, and whether they were sent.
 */
@DatabaseTable
public class SurveyAnswer {

    @DatabaseField(columnName = "_id", generatedId = true)
    public Integer id;

    @DatabaseField
    public String appEventId;

    @DatabaseField
    public String surveyId;

    @DatabaseField
    public String surveyValues;

    @DatabaseField
    public boolean sent;
}
