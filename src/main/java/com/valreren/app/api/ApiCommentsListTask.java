/*
 * Fetches one page of an event's comments for a thread. doAction builds the event's basic form
 * data and adds the paging and thread fields. It posts them with the client's global access token
 * and hands the reply to CommentListParser, which is parsed before it is returned. An agenda id
 * switches the request from the event-wide comment list to that agenda item's list, and getAction
 * reports code 8.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.AppEvent;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.CommentListParser;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApiCommentsListTask extends ApiTask {

    AppEvent appEvent;

    Integer page;

    String agendaId;

    private String threadId;

    public ApiCommentsListTask(ApiTaskListener listener, AppEvent appEvent,
            Integer page, String agendaId, String threadId) {

        super(listener);
        this.appEvent = appEvent;
        this.page = page;
        this.agendaId = agendaId;
        this.threadId = threadId;

    }

    @Override
    protected Object doAction() throws ApiException, IOException {

        OAuth2Client client = valrerenContext.getApiManager().getClient();
        Token token = client.getGlobalAccessToken();
        List<NameValuePair> dataList = valrerenContext.getBasicData(appEvent);
        // A null page is sent as the text "null", since String.valueOf on a null Integer yields
        // that. The page size is fixed at 25 per request.
        dataList.add(new BasicNameValuePair("page", String.valueOf(this.page)));
        dataList.add(new BasicNameValuePair("per_page", String
                .valueOf(25)));
        dataList.add(new BasicNameValuePair("thread_id", threadId));

        String url;

        // With agendaId "12" and event id "5" the path becomes /api/comment/5/list/12; without an
        // agenda id it is /api/comment/5/list.
        if (this.agendaId != null) {
            url = String.format(ApiConst.URL_COMMENT_LIST_AGENDA,
                    appEvent.id, this.agendaId);
        } else {
            url = String.format(ApiConst.URL_COMMENT_LIST, appEvent.id);
        }

        String commentListResponse = token.postResource(client, token, url,
                dataList);

        CommentListParser commentListParser = new CommentListParser(
                commentListResponse, appEvent.id);
        // The parser runs before it is returned, so the caller gets parsed comments rather than
        // raw response text.
        commentListParser.parser();

        return commentListParser;
    }

    @Override
    protected Integer getAction() {
        return 8;
    }

}
