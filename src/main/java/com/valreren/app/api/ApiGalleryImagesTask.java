/*
 * Fetches one page of images for a gallery section of an event, asking for 25 per page. It returns
 * the reply deserialized by Gson into a GalleryImagesParser. The three-argument constructor builds
 * the first-page request from the event and section id. The four-argument one adds a next-page URL
 * that, when set, replaces the built path so later pages can be followed.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.AppEvent;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.gson.GalleryImagesParser;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApiGalleryImagesTask extends ApiTask {
    AppEvent appEvent;
    String sectionId;
    /**
     * Null for the first page; otherwise the URL is used as-is for the request.
     */
    String nextUrl;

    public ApiGalleryImagesTask(ApiTaskListener callback, AppEvent currentAppEvent, String sectionId) {
        super(callback);
        appEvent = currentAppEvent;
        this.sectionId = sectionId;
    }

    public ApiGalleryImagesTask(ApiTaskListener callback, AppEvent currentAppEvent, String sectionId, String nextUrl) {
        this(callback, currentAppEvent, sectionId);
        this.nextUrl = nextUrl;
    }

    @Override
    protected Object doAction() throws ApiException, IOException {
        // Create / Retrieve client
        OAuth2Client client = valrerenContext.getApiManager().getClient();
        Token token = client.getGlobalAccessToken();
        // Prepare data to send
        List<NameValuePair> dataList = valrerenContext.getBasicData(appEvent);
        // The page size is sent with every request, including follow-up pages.
        dataList.add(new BasicNameValuePair("per_page", String.valueOf(25)));
        String url;
        // Example: event "e1" and section "s2" with no nextUrl give "/api/e1/gallery/s2/images".
        // With nextUrl set, the event and section ids play no part in the path.
        if (nextUrl == null) {
            url = String.format("/api/%s/gallery/%s/images", appEvent.id, sectionId);
        } else {
            url = nextUrl;
        }
        String commentListResponse = token.postResource(client, token, url, dataList);
        Gson gson = new Gson();
        // Gson maps the JSON fields onto GalleryImagesParser directly, so no parser() call
        // follows, unlike the other tasks.
        GalleryImagesParser gi = gson.fromJson(commentListResponse, GalleryImagesParser.class);
        return gi;
    }

    @Override
    protected Integer getAction() {
        return 33;
    }


}
