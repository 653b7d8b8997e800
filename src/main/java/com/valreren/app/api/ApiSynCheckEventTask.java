/*
 * Asks the server whether an event has changed since the locally stored version. The event's
 * version is sent as last_version to the sync check endpoint for that event id. The parsed reply
 * and the event are returned together in a SynCheckEvent.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.event.SynCheckEvent;
import com.valreren.app.model.AppEvent;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.SynCheckEventParser;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApiSynCheckEventTask extends ApiTask {

    AppEvent appEvent;

    public ApiSynCheckEventTask(ApiTaskListener listener, AppEvent appEvent) {
        super(listener);
        this.appEvent = appEvent;
    }

    @Override
    protected Object doAction() throws ApiException, IOException {
        OAuth2Client client = valrerenContext.getApiManager().getClient();
        Token token = client.getGlobalAccessToken();
        List<NameValuePair> dataList = valrerenContext.getBasicData(appEvent);
        // The version is sent as text; version 12 goes out as "12".
        dataList.add(new BasicNameValuePair("last_version", String.valueOf(appEvent.version)));
        String synCheckEventResponse = token.postResource(client, token, String.format("/api/sync/check/%s", appEvent.id), dataList);
        SynCheckEventParser synCheckEventParser = new SynCheckEventParser(synCheckEventResponse);
        synCheckEventParser.parser();
        return new SynCheckEvent(synCheckEventParser, appEvent);
    }

    @Override
    protected Integer getAction() {
        // Action code 20, giving the task id "task_20".
        return 20;
    }
}
