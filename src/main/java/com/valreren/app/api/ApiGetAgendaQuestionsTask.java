/*
 * Loads the questions posted for one agenda item of an event and returns them in a populated
 * AgendaQuestionsParser. Both the event and the item are named only in the request path.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.AppEvent;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.AgendaQuestionsParser;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;

public class ApiGetAgendaQuestionsTask extends ApiTask {
    AppEvent appEvent;
    AgendaItem agendaItem;

    public ApiGetAgendaQuestionsTask(ApiTaskListener callback, AppEvent appEvent, AgendaItem agendaItem) {
        super(callback);
        this.appEvent = appEvent;
        this.agendaItem = agendaItem;
    }

    @Override
    protected Object doAction() throws ApiException, IOException {
        // Create / Retrieve client
        OAuth2Client client = valrerenContext.getApiManager().getClient();
        Token token = client.getGlobalAccessToken();
        // Prepare data to send
        List<NameValuePair> dataList = valrerenContext.getBasicData(null);
        // Example: event "7" and item "12" give "/api/7/agenda/12/questions/", trailing slash
        // included.
        String response = token.postResource(client, token, String.format("/api/%s/agenda/%s/questions/", appEvent.id, agendaItem.id), dataList);
        AgendaQuestionsParser commentListParser = new AgendaQuestionsParser(response);
        // parser() fills the object from the response before it is returned.
        commentListParser.parser();
        return commentListParser;
    }

    @Override
    protected Integer getAction() {
        return 28;
    }
}
