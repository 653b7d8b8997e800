/*
 * Fetches information for one event id. Basic data with no event is posted to the info path, and
 * Gson maps the JSON reply onto EventInfoParser. Its content field is wrapped in an EventInfoEvent
 * that is returned to the caller, and getAction reports code 24.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.event.EventInfoEvent;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.gson.EventInfoParser;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;

public class ApiEventInfoTask extends ApiTask {

    String id;

    public ApiEventInfoTask(ApiTaskListener listener, String id) {
        super(listener);

        this.id = id;
    }

    @Override
    protected Object doAction() throws ApiException, IOException {

        OAuth2Client client = valrerenContext.getApiManager().getClient();
        Token token = client.getGlobalAccessToken();

        // Null gives basic data not tied to any AppEvent, since only an id string is known here.
        List<NameValuePair> dataList = valrerenContext.getBasicData(null);

        String response = token.postResource(client, token,
                String.format(ApiConst.URL_EVENT_INFO, id), dataList);

        Gson gson = new Gson();
        EventInfoParser eventInfoParser
                = gson.fromJson(response, EventInfoParser.class);

        // Gson returns null for an empty reply, in which case reading content throws a
        // NullPointerException.
        return new EventInfoEvent(eventInfoParser.content, null);
    }

    @Override
    protected Integer getAction() {
        return 24;
    }

}
