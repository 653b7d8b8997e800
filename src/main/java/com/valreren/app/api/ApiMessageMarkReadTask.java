/*
 * Marks one message thread as read on the server by posting to a path that carries the thread id.
 * It returns the reply parsed by MessageThreadParser. It does not touch the local message thread
 * manager.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.MessageThread;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.MessageThreadParser;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;

public class ApiMessageMarkReadTask extends ApiTask {
    MessageThread messageThread;

    public ApiMessageMarkReadTask(ApiTaskListener callback, MessageThread messageThread) {
        super(callback);
        this.messageThread = messageThread;
    }

    @Override
    protected Object doAction() throws ApiException, IOException {
        // Create / Retrieve client
        OAuth2Client client = valrerenContext.getApiManager().getClient();
        Token token = client.getGlobalAccessToken();
        // Prepare data to send
        List<NameValuePair> dataList = valrerenContext.getBasicData(null);
        // Example: thread id "42" gives "/api/message/mark-read/42". Only the basic data is sent
        // with it.
        String url = String.format("/api/message/mark-read/%s", messageThread.id);
        String response = token.postResource(client, token, url, dataList);
        MessageThreadParser messageThreadParser = new MessageThreadParser(response);
        // parser() fills the object from the response before it is returned.
        messageThreadParser.parser();
        return messageThreadParser;
    }

    @Override
    protected Integer getAction() {
        // Action code 12.
        return 12;
    }


}
