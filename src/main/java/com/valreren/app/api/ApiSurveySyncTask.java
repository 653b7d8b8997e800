/*
 * Replaces the locally stored surveys of one event with the server's list. The basic data for that
 * event is posted to the survey list endpoint, and the JSON reply is decoded with Gson. All stored
 * surveys of the event are then deleted and one model survey is created for each entry in the
 * reply. A SurveySyncEvent signals completion.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.event.SurveySyncEvent;
import com.valreren.app.model.AppEvent;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.gson.SurveyListParser;
import com.valreren.app.parser.gson.data.Survey;
import com.valreren.app.repository.SurveyRepository;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;

public class ApiSurveySyncTask extends ApiTask {

    protected AppEvent appEvent;

    public ApiSurveySyncTask(ApiTaskListener listener, AppEvent appEvent) {
        super(listener);
        this.appEvent = appEvent;
    }


    @Override
    protected Object doAction() throws ApiException, IOException {

        OAuth2Client client = valrerenContext.getApiManager().getClient();
        Token token = client.getGlobalAccessToken();
        // Basic data is built for this specific event, unlike tasks that pass null.
        List<NameValuePair> data = valrerenContext.getBasicData(appEvent);


        String response = token.postResource(client, token, String.format("/api/survey/%s/list", appEvent.id), data);
        Gson gson = new Gson();
        SurveyListParser attendeeListParser = gson.fromJson(response, SurveyListParser.class);

        valrerenContext.getSurveyManager();
        SurveyRepository surveyRepository = valrerenContext.getDatabaseManager().getSurveyRepository();
        // Deletion runs before any insert, so surveys that are no longer on the server also
        // disappear locally.
        surveyRepository.deleteByAppEvent(appEvent);
        for (Survey s : attendeeListParser.content) {
           // Each Gson data Survey is converted into the model Survey of the same simple name,
           // tied to this event's id, before it is stored.
           com.valreren.app.model.Survey s2 = new com.valreren.app.model.Survey();
            s2.parseFromParse(s, appEvent.id);
            surveyRepository.create(s2);
        }
        return new SurveySyncEvent();
    }

    @Override
    protected Integer getAction() {
        // Action code 35, giving the task id "task_35".
        return 35;
    }
}
