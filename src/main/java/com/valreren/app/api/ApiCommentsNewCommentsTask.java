/*
 * Polls for comments posted to an event's thread since a given moment. The last-check date is sent
 * as whole seconds, and the reply is parsed by CommentListParser. Only after the post and the
 * parse both succeed does the context's last-check-comments value move to the time taken just
 * before the request. getAction reports code 10.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.AppEvent;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.CommentListParser;
import com.valreren.app.utils.Tools;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApiCommentsNewCommentsTask extends ApiTask {

    Date lastCheck;

    AppEvent appEvent;

    private String threadId;

    public ApiCommentsNewCommentsTask(ApiTaskListener listener,
            AppEvent appEvent, Date lastCheck, String threadId) {

        super(listener);
        this.lastCheck = lastCheck;
        this.appEvent = appEvent;
        this.threadId = threadId;
    }

    @Override
    protected Object doAction() throws ApiException, IOException {

        OAuth2Client client = valrerenContext.getApiManager().getClient();
        Token token = client.getGlobalAccessToken();
        List<NameValuePair> dataList = valrerenContext.getBasicData(appEvent);
        dataList.add(new BasicNameValuePair("thread_id", threadId));
        // With a null lastCheck no last_check field is sent. Otherwise milliseconds are divided
        // down to whole seconds, so 1,700,000,000,123 ms is sent as "1700000000".
        if (lastCheck != null) {
            dataList.add(new BasicNameValuePair("last_check", String
                    .valueOf(lastCheck.getTime() / 1000)));
            Tools.logMessage(String.valueOf("last check -> "
                    + lastCheck.getTime() / 1000));
        }

        // Captured in milliseconds before the post, so the stored time is no later than the moment
        // the request went out.
        long checkTime = new Date().getTime();
        String commentListResponse = token.postResource(client, token,
                String.format(ApiConst.URL_COMMENT_NEW_COMMENTS,
                        appEvent.id), dataList);

        CommentListParser commentListParser = new CommentListParser(
                commentListResponse, appEvent.id);
        commentListParser.parser();

        // Reached only if the post and the parse did not throw, so a failed poll leaves the
        // previous check time in place.
        valrerenContext.setLastCheckComments(checkTime);

        return commentListParser;

    }

    @Override
    protected Integer getAction() {
        return 10;
    }

}
