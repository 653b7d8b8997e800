/*
 * Sends an attendee profile update. A Register object's set fields become form pairs, which are
 * posted with the global access token to the profile update endpoint. The reply is parsed, and the
 * parser, profile and photo file are wrapped in an UpdateProfileEvent. Null fields are left out of
 * the request entirely. The photo file is captured once in the constructor and used both for the
 * upload and for the returned event.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.event.UpdateProfileEvent;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.UpdateProfileParser;
import com.valreren.app.profile.Register;
import com.valreren.app.utils.FileUtils;
import com.valreren.app.utils.Tools;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApiProfileUpdateTask extends ApiTask {


    /**
     * Source of every field sent; each getter is checked for null before its value is added.
     */
    Register profileObject;
    /**
     * Photo to upload; stays null when the profile has no photo, which skips both photo fields in
     * createDataList.
     */
    File file;

    public ApiProfileUpdateTask(ApiTaskListener listener, Register profileObject) {
        super(listener);
        this.profileObject = profileObject;
        if (profileObject.getPhoto() != null) {
            file = profileObject.getPhoto();
        }
    }

    @Override
    protected Object doAction() throws ApiException, IOException {

        // The client and its global access token are both handed to postResource below.
        OAuth2Client client = valrerenContext.getApiManager().getClient();
        Token token = client.getGlobalAccessToken();

        List<NameValuePair> dataList = createDataList();

        String response = token.postResource(client, token, "/api/attendee/profile/update", dataList);
        UpdateProfileParser updateProfileParser = new UpdateProfileParser(response);
        // Parsing runs here on the background thread, so the event carries an already parsed
        // reply.
        updateProfileParser.parser();


        // ApiTask.onPostExecute posts this object on the application bus and also passes it to the
        // listener.
        return new UpdateProfileEvent(updateProfileParser, profileObject, file);
    }

    /**
     * Starts from the shared basic data for no specific event and appends attendee[...] pairs only
     * for values that are present.
     */
    private List<NameValuePair> createDataList() {

        List<NameValuePair> dataList = valrerenContext.getBasicData(null);
        if (profileObject.getEmail() != null) {
            dataList.add(new BasicNameValuePair("attendee[email]", profileObject.getEmail()));
        }
        if (profileObject.getName() != null) {
            dataList.add(new BasicNameValuePair("attendee[name]", profileObject.getName()));
        }
        if (profileObject.getPassword() != null) {
            dataList.add(new BasicNameValuePair("attendee[password]", profileObject.getPassword()));
        }
        // Company is also dropped when it is blank after trimming, so "  " is not sent; a
        // non-blank value is sent untrimmed, e.g. " Acme " goes out as is.
        if (profileObject.getCompany() != null && profileObject.getCompany().trim().length() > 0) {
            dataList.add(new BasicNameValuePair("attendee[company]", profileObject.getCompany()));
        }
        if (profileObject.getTitle() != null) {
            dataList.add(new BasicNameValuePair("attendee[title]", profileObject.getTitle()));
        }
        if (profileObject.getBio() != null) {
            dataList.add(new BasicNameValuePair("attendee[bio]", profileObject.getBio()));
        }
        if (profileObject.getWeb() != null) {
            dataList.add(new BasicNameValuePair("attendee[url]", profileObject.getWeb()));
        }
        // If encoding the file fails, the exception is thrown before the data pair is added, so
        // neither photo field is sent and the rest of the update still goes out.
        try {
            if (file != null) {
                dataList.add(new BasicNameValuePair("attendee[photo][data]", FileUtils.fileToBase64(file)));
                dataList.add(new BasicNameValuePair("attendee[photo][mime_type]", Tools.getMimeType(file.getAbsolutePath())));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Each network has a fixed slot index from 1 to 6 with a type and url pair. Null networks
        // are skipped, so indexes can have gaps; with only Facebook set, just slot 3 is sent.
        if (profileObject.getSocialNetTwitter() != null) {
            dataList.add(new BasicNameValuePair("attendee[social_nets][1][type]", "twitter"));
            dataList.add(new BasicNameValuePair("attendee[social_nets][1][url]", profileObject.getSocialNetTwitter()));
        }
        if (profileObject.getSocialNetLinkedin() != null) {
            dataList.add(new BasicNameValuePair("attendee[social_nets][2][type]", "linkedin"));
            dataList.add(new BasicNameValuePair("attendee[social_nets][2][url]", profileObject.getSocialNetLinkedin()));
        }
        if (profileObject.getSocialNetFacebook() != null) {
            dataList.add(new BasicNameValuePair("attendee[social_nets][3][type]", "facebook"));
            dataList.add(new BasicNameValuePair("attendee[social_nets][3][url]", profileObject.getSocialNetFacebook()));
        }
        if (profileObject.getSocialNetGooglePlus() != null) {
            dataList.add(new BasicNameValuePair("attendee[social_nets][4][type]", "google_plus"));
            dataList.add(new BasicNameValuePair("attendee[social_nets][4][url]", profileObject.getSocialNetGooglePlus()));
        }
        if (profileObject.getSocialNetYoutube() != null) {
            dataList.add(new BasicNameValuePair("attendee[social_nets][5][type]", "youtube"));
            dataList.add(new BasicNameValuePair("attendee[social_nets][5][url]", profileObject.getSocialNetYoutube()));
        }
        if (profileObject.getSocialNetOther() != null) {
            dataList.add(new BasicNameValuePair("attendee[social_nets][6][type]", "other"));
            dataList.add(new BasicNameValuePair("attendee[social_nets][6][url]", profileObject.getSocialNetOther()));
        }
        return dataList;
    }

    /**
     * Action code 15 is passed to the listener on finish and forms this task's id, "task_15".
     */
    @Override
    protected Integer getAction() {
        return 15;
    }
}
