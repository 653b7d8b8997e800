/*
 * Posts a new comment, optionally with an image, to an event's thread or to one agenda item's
 * thread. doAction starts from the event's basic data and adds thread, body and image fields under
 * comment[...] names. It picks the event-wide or agenda create path, posts with the global access
 * token, and returns a CommentCreateParser that has already parsed the reply. getAction reports
 * code 9.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.AppEvent;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.CommentCreateParser;
import com.valreren.app.utils.FileUtils;
import com.valreren.app.utils.Tools;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApiCreateCommentTask extends ApiTask {

    AppEvent appEvent;

    String body;

    String agendaId;

    File image;

    private String threadId;

    public ApiCreateCommentTask(ApiTaskListener listener,
            AppEvent currentAppEvent, String body, String agendaId, File image, String threadId) {

        super(listener);
        this.appEvent = currentAppEvent;
        this.body = body;
        this.agendaId = agendaId;
        this.image = image;
        this.threadId = threadId;
    }

    @Override
    protected Object doAction() throws ApiException, IOException {

        OAuth2Client client = valrerenContext.getApiManager().getClient();
        Token token = client.getGlobalAccessToken();
        List<NameValuePair> dataList = valrerenContext.getBasicData(appEvent);
        dataList.add(new BasicNameValuePair("thread_id", threadId));

        // A null body leaves comment[body] out entirely, which lets an image be sent without text.
        if (this.body != null) {
            dataList.add(new BasicNameValuePair("comment[body]", String
                    .valueOf(this.body)));
        }
        // A failure reading the image is printed and rethrown, so the comment is not posted without
        // its image fields.
        try {
            if (this.image != null) {
                // The image travels inline as a Base64 string in the form data, with a MIME type
                // derived from its path. The whole encoded file is therefore held as one String
                // before the post.
                dataList.add(new BasicNameValuePair("comment[image][data]",
                        FileUtils.fileToBase64(this.image)));

                dataList.add(new BasicNameValuePair("comment[image][mime_type]",
                        Tools.getMimeType(this.image.getAbsolutePath())));
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }

        String url;

        // With agendaId "12" and event id "5" the path is /api/comment/5/create/12; otherwise it
        // is /api/comment/5/create.
        if (this.agendaId != null) {
            url = String.format(ApiConst.URL_COMMENT_CREATE_AGENDA, appEvent.id,
                    this.agendaId);
        } else {
            url = String.format(ApiConst.URL_COMMENT_CREATE, appEvent.id);
        }

        String commentCreateResponse = token.postResource(client, token,
                url, dataList);

        // Unlike the list parser, this one is given the whole AppEvent rather than just its id.
        CommentCreateParser commentCreateParser = new CommentCreateParser(
                commentCreateResponse, this.appEvent);
        commentCreateParser.parser();
        return commentCreateParser;

    }

    @Override
    protected Integer getAction() {
        return 9;
    }

}
