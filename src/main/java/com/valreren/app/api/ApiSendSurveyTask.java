/*
 * Uploads the locally stored answers for one survey and then marks them as sent. The answers come
 * from the survey manager as a JSON string of values keyed by question id. Each question is turned
 * into one or more form fields. Only a reply status of 200 flags the answer as sent and updates it
 * in the survey answer repository. The task always returns null, so nothing is posted on the bus
 * and the listener receives a null result.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.Survey;
import com.valreren.app.model.SurveyAnswer;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.SendSurveyParser;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiSendSurveyTask extends ApiTask {

    Survey survey;

    public ApiSendSurveyTask(ApiTaskListener listener, Survey survey) {
        super(listener);
        this.survey = survey;
    }

    @Override
    protected Object doAction() throws ApiException, IOException {

        OAuth2Client client = valrerenContext.getApiManager().getClient();
        Token token = client.getGlobalAccessToken();
        // A null answer means there is nothing to send; no request is made and the task returns
        // null.
        SurveyAnswer surveyAnswer = valrerenContext.getSurveyManager().getSurveyAnswer(survey);
        if (surveyAnswer != null) {
            List<NameValuePair> dataList = valrerenContext.getBasicData(null);
            dataList.add(new BasicNameValuePair("survey[id]", survey.id));
            // survey values
            JSONObject jsonObject = null;
            // If the stored values are not valid JSON, the loop below is skipped and only
            // survey[id] is posted.
            try {
                jsonObject = new JSONObject(surveyAnswer.surveyValues);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonObject != null) {
                for (Survey.Question question : survey.getQuestionsList()) {
                    try {
                        // For multi-option questions the stored value is an object whose keys are
                        // the chosen options. Each key becomes one repeated array field; for
                        // question 7 with {"a":true,"b":true}, two pairs survey[values][7][] with
                        // a and b are sent, and the key values are ignored.
                        if (question.getType() == 2) { //question type multioption
                            JSONObject values = jsonObject.getJSONObject(question.getId());
                            Iterator<String> keys = values.keys();
                            while(keys.hasNext()) {
                                String key = (String)keys.next();
                                dataList.add(new BasicNameValuePair(String.format("survey[values][%s][]",question.getId()), key));
                            }
                        }
                        else {
                            // Other question types send the stored value converted with
                            // String.valueOf, whatever its JSON type.
                            dataList.add(new BasicNameValuePair(String.format("survey[values][%s]",question.getId()), String.valueOf(jsonObject.get(question.getId()))));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }



            String response = token.postResource(client, token, "/api/survey/fill", dataList);
            SendSurveyParser sendSurveyParser = new SendSurveyParser(response);
            sendSurveyParser.parser();
            // Any other status leaves sent false, so the answer stays pending locally.
            if (sendSurveyParser.status.code == 200) {
                surveyAnswer.sent = true;
                valrerenContext.getDatabaseManager().getSurveyAnswerRepository().update(surveyAnswer);
            }
        }

        return null;
    }

    @Override
    protected Integer getAction() {
        // Action code 7, giving the task id "task_7".
        return 7;
    }

}
