/*
 * Downloads the user's message threads and writes them into the local message thread manager. It
 * then wraps the parser in a LoadMessagesThreadEvent as the task result. The request is not tied
 * to an event: getBasicData gets null and the URL carries no id.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.event.LoadMessagesThreadEvent;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.MessageThreadsParser;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;

public class ApiLoadMessagesThreadTask extends ApiTask {
    public ApiLoadMessagesThreadTask(ApiTaskListener callback) {
        super(callback);
    }

    @Override
    protected Object doAction() throws ApiException, IOException {
        // Create / Retrieve client
        OAuth2Client client = valrerenContext.getApiManager().getClient();
        Token token = client.getGlobalAccessToken();
        // Prepare data to send
        List<NameValuePair> dataList = valrerenContext.getBasicData(null);
        String url = "/api/message/threads";
        String messageThreadsResponse = token.postResource(client, token, url, dataList);
        MessageThreadsParser messageThreadsParser = new MessageThreadsParser(messageThreadsResponse);
        // The parse must finish first, because the manager update reads the parsed thread list.
        messageThreadsParser.parser();
        // Update Message Threads
        valrerenContext.getMessageThreadManager().updateMessageThreads(messageThreadsParser.getMessageThreads());
        // The local store is updated before the event is created, so its receiver sees threads
        // that are already saved.
        return new LoadMessagesThreadEvent(messageThreadsParser);
    }

    @Override
    protected Integer getAction() {
        // Action code 11.
        return 11;
    }


}
