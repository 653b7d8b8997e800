/*
 * Creates a new attendee account. Register data is turned into form pairs and posted with the
 * global access token to the attendee create endpoint. The reply is parsed, and a RegisterEvent is
 * returned holding the parser, the register object and the photo file. Unlike the profile update,
 * most fields are sent even when null; only company and photo are conditional.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.event.RegisterEvent;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.RegisterParser;
import com.valreren.app.profile.Register;
import com.valreren.app.utils.FileUtils;
import com.valreren.app.utils.Tools;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApiRegisterTask extends ApiTask {

    Register register;
    File file;

    /**
     * The photo is captured once here; a null photo leaves file null and keeps the photo fields
     * out of the request.
     */
    public ApiRegisterTask(ApiTaskListener listener, Register registerObject) {
        super(listener);
        register = registerObject;
        if (register.getPhoto() != null) {
            file = register.getPhoto();
        }
    }

    @Override
    protected Object doAction() throws ApiException, IOException {

        OAuth2Client client = valrerenContext.getApiManager().getClient();
        Token token = client.getGlobalAccessToken();
        List<NameValuePair> dataList = createDataList();
        String response = token.postResource(client, token, "/api/attendee/create", dataList);
        RegisterParser registerParser = new RegisterParser(response);
        // The reply is parsed before the event is built, so listeners receive a filled parser.
        registerParser.parser();

        return new RegisterEvent(registerParser, register, file);
    }

    /**
     * Email, password, name, title, bio, url and all six social slots are always added, with
     * whatever value the register holds, including null.
     */
    private List<NameValuePair> createDataList() {

        List<NameValuePair> dataList = valrerenContext.getBasicData(null);
        dataList.add(new BasicNameValuePair("attendee[email]", register.getEmail()));
        dataList.add(new BasicNameValuePair("attendee[password]", register.getPassword()));
        dataList.add(new BasicNameValuePair("attendee[name]", register.getName()));
        // Company is the only text field that is checked; it is skipped when null or blank after
        // trimming.
        if (register.getCompany() != null && register.getCompany().trim().length() > 0) {
            dataList.add(new BasicNameValuePair("attendee[company]", register.getCompany()));
        }
        dataList.add(new BasicNameValuePair("attendee[title]", register.getTitle()));
        dataList.add(new BasicNameValuePair("attendee[bio]", register.getBio()));
        dataList.add(new BasicNameValuePair("attendee[url]", register.getWeb()));
        // An encoding failure happens before the data pair is added, so no photo fields are sent
        // and registration continues without a photo.
        try {
            if (file != null) {
                dataList.add(new BasicNameValuePair("attendee[photo][data]", FileUtils.fileToBase64(file)));
                dataList.add(new BasicNameValuePair("attendee[photo][mime_type]", Tools.getMimeType(file.getAbsolutePath())));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // All six networks are always sent in fixed slots 1 to 6 with constant type names; only
        // the url comes from the register.
        dataList.add(new BasicNameValuePair("attendee[social_nets][1][type]", "twitter"));
        dataList.add(new BasicNameValuePair("attendee[social_nets][1][url]", register.getSocialNetTwitter()));
        dataList.add(new BasicNameValuePair("attendee[social_nets][2][type]", "linkedin"));
        dataList.add(new BasicNameValuePair("attendee[social_nets][2][url]", register.getSocialNetLinkedin()));
        dataList.add(new BasicNameValuePair("attendee[social_nets][3][type]", "facebook"));
        dataList.add(new BasicNameValuePair("attendee[social_nets][3][url]", register.getSocialNetFacebook()));
        dataList.add(new BasicNameValuePair("attendee[social_nets][4][type]", "google_plus"));
        dataList.add(new BasicNameValuePair("attendee[social_nets][4][url]", register.getSocialNetGooglePlus()));
        dataList.add(new BasicNameValuePair("attendee[social_nets][5][type]", "youtube"));
        dataList.add(new BasicNameValuePair("attendee[social_nets][5][url]", register.getSocialNetYoutube()));
        dataList.add(new BasicNameValuePair("attendee[social_nets][6][type]", "other"));
        dataList.add(new BasicNameValuePair("attendee[social_nets][6][url]", register.getSocialNetOther()));

        return dataList;
    }

    @Override
    protected Integer getAction() {
        // Action code 6, giving the task id "task_6".
        return 6;
    }

}
