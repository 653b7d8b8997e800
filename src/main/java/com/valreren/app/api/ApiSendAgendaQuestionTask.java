/*
 * Posts an audience question about one agenda item of an event. The question body is always sent,
 * and the asker's full name and the target speaker's id are added only when given. The endpoint
 * path is built from the event id and the agenda item id. The parsed reply itself is returned, and
 * ApiTask then posts it on the bus and hands it to the listener.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Speaker;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.SendAgendaQuestionParser;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApiSendAgendaQuestionTask extends ApiTask {

    AppEvent appEvent;
    AgendaItem agendaItem;
    Speaker speaker;
    String fullname;
    String question;

    /**
     * fullname and speaker may be null; appEvent and agendaItem are dereferenced for their ids and
     * must not be null.
     */
    public ApiSendAgendaQuestionTask(ApiTaskListener listener, AppEvent appEvent, AgendaItem agendaItem, Speaker speaker, String fullname, String question) {
        super(listener);
        this.appEvent = appEvent;
        this.agendaItem = agendaItem;
        this.speaker = speaker;
        this.fullname = fullname;
        this.question = question;
    }

    @Override
    protected Object doAction() throws ApiException, IOException {
        OAuth2Client client = valrerenContext.getApiManager().getClient();
        Token token = client.getGlobalAccessToken();

        List<NameValuePair> dataList = valrerenContext.getBasicData(null);
        if (fullname != null) {
            dataList.add(new BasicNameValuePair("question[fullname]", fullname));
        }
        dataList.add(new BasicNameValuePair("question[body]", question));
        // Without a speaker, the question is sent with no speaker field, addressed only to the
        // agenda item.
        if (speaker != null) {
            dataList.add(new BasicNameValuePair("question[speaker]", speaker.id));
        }
        // For event id "e1" and agenda item "a9" this posts to /api/e1/agenda/a9/question/create.
        String response = token.postResource(client, token, String.format("/api/%s/agenda/%s/question/create", appEvent.id, agendaItem.id), dataList);
        SendAgendaQuestionParser sendAgendaQuestionParser = new SendAgendaQuestionParser(response);
        sendAgendaQuestionParser.parser();
        // The parser is returned directly rather than wrapped in an event object.
        return sendAgendaQuestionParser;
    }

    @Override
    protected Integer getAction() {
        // Action code 29, giving the task id "task_29".
        return 29;
    }
}
