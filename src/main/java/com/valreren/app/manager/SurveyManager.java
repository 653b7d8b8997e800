/*
 * Holds a user's survey answers while a survey is filled in and persists them as JSON records.
 * Answers live in one static map keyed by question id, which every SurveyManager instance shares.
 * validateSurvey checks that map question by question, saveSurvey writes a new unsent record from
 * it, and initResponses refills it from a stored record. getNbSurveyNotSent counts the surveys
 * passing the in-date filter that have no record marked sent.
 */
package com.valreren.app.manager;

import android.content.Context;

import com.valreren.app.filter.Filter;
import com.valreren.app.filter.SurveyInDateFilter;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Survey;
import com.valreren.app.model.SurveyAnswer;
import com.valreren.app.repository.SurveyRepository;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SurveyManager extends BaseManager {
    SurveyRepository surveyRepository;
    /**
     * The map is static, so answers survive a new manager instance; keys are question ids alone,
     * so equal ids from different surveys share one entry.
     */
    static HashMap<String, Object> responses = new HashMap<String, Object>();

    public SurveyManager(Context context)
    {
        super(context);
        this.surveyRepository = this.valrerenContext.getDatabaseManager().getSurveyRepository();
    }

    public void putResponse(String question_id, Object object)
    {
        responses.put(question_id, object);
    }

    public void removeResponse(String question_id)
    {
        responses.remove(question_id);
    }

    public Object getResponse(String question_id)
    {
        return responses.get(question_id);
    }

    public Survey.Error validateSurvey(Survey survey)
    {
        ArrayList<Survey.Question> questions = survey.getQuestionsList();
        // Questions are checked in list order, and the first non-null error is returned. validate
        // gets the question's index x and its stored answer, which is null if none was put. An
        // empty survey, or one whose answers all pass, yields null.
        for(int x = 0; x < questions.size(); x++) {
            Survey.Question question = questions.get(x);
            Survey.Error error = questions.get(x).validate(this.valrerenContext.getSurveyManager().getResponse(question.getId()), x);
            if(error != null)
                return error;
        }
        return null;
    }

    public void saveSurvey(Survey survey)
    {
        Gson gson = new Gson();
        SurveyAnswer surveyAnswer = new SurveyAnswer();
        surveyAnswer.appEventId = this.valrerenContext.getCurrentAppEvent().id;
        surveyAnswer.surveyId = survey.id;
        // Serialises only the shared map's answers to this survey's questions.
        HashMap<String, Object> surveyResponses = new HashMap<String, Object>();
        for (Survey.Question question : survey.getQuestionsList()) {
            if (responses.containsKey(question.getId()))
                surveyResponses.put(question.getId(), responses.get(question.getId()));
        }
        surveyAnswer.surveyValues = gson.toJson(surveyResponses);
        // Each save creates a new record flagged unsent.
        surveyAnswer.sent = false;
        this.valrerenContext.getDatabaseManager().getSurveyAnswerRepository().create(surveyAnswer);
    }

    public SurveyAnswer getSurveyAnswer(Survey survey) {
        return this.valrerenContext.getDatabaseManager().getSurveyAnswerRepository().findOneBySurveyId(survey.id);
    }

    public boolean surveyHasSent(Survey survey) {
        SurveyAnswer surveyAnswer = this.getSurveyAnswer(survey);
        // A survey with no stored record counts as not sent.
        if(surveyAnswer != null)
            return surveyAnswer.sent;
        else
            return false;
    }

    @SuppressWarnings("unchecked")
    public void initResponses(Survey survey) {
        Gson gson = new Gson();
        SurveyAnswer surveyAnswer = this.valrerenContext.getDatabaseManager().getSurveyAnswerRepository().findOneBySurveyId(survey.id);
        // Parsing into a raw HashMap makes Gson return JSON numbers as Double and objects as
        // LinkedTreeMap. The loop turns an answer saved as 3, read back as 3.0, into Integer 3,
        // and turns {"a":true} back into a HashMap<String, Boolean>. Values of any other type,
        // such as booleans or arrays, are not copied. Existing entries are overwritten but not
        // cleared.
        HashMap<String, Object> responsesAux = gson.fromJson(surveyAnswer.surveyValues, responses.getClass());
        for (Map.Entry<String, Object> entry : responsesAux.entrySet())
        {
            String key = entry.getKey();
            Object value = entry.getValue();
            if(value instanceof Double) {
                responses.put(key, ((Double)value).intValue());
            }
            if(value instanceof LinkedTreeMap) {
                HashMap<String, Boolean> transform = new HashMap<String, Boolean>();
                for(Map.Entry<String, Boolean> entry1 : (Set<Map.Entry<String, Boolean>>)((LinkedTreeMap)value).entrySet()) {
                    transform.put(entry1.getKey(), entry1.getValue());
                }
                responses.put(key, transform);
            }
            if(value instanceof String) {
                responses.put(key, (String)value);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public int getNbSurveyNotSent(AppEvent appEvent) {
        HashMap<String, Filter> filters = new HashMap<String, Filter>();
        filters.put("in_date", new SurveyInDateFilter());
        List<Survey> surveys = (List<Survey>)this.surveyRepository.getAllByFilter(appEvent.id, filters);
        int nb = 0;
        for(Survey survey: surveys) {
            // With three in-date surveys, where one record is sent, one is saved unsent and one
            // has no record, nb ends at 2.
            if(!surveyHasSent(survey)) {
                nb++;
            }
        }
        return nb;
    }
}
