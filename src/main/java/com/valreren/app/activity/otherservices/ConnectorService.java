/*
 * Implements the external-service contract as a direct username and password login against a
 * connector web API, with no browser step, so the redirect-based methods return null or false.
 * login makes two GET calls in order on one HTTP client. The first exchanges the credentials for a
 * user record, and the second fetches that user's extra profile fields. The profile map comes back
 * as JSON with the user id added. The result is null when a call does not answer HTTP 200 or the
 * first body isn't valid JSON.
 */
package com.valreren.app.activity.otherservices;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.LinkedTreeMap;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ConnectorService implements OtherServiceActivity.OtherService {

    String username;
    String password;

    public ConnectorService(String username, String password) {
        this.username = username;
        this.password = password;
    }

    /**
     * Returns null because this service has no browser login page; the token and user-info URL
     * methods below return null for the same reason.
     */
    @Override
    public String getLoginUrl() {
        return null;
    }

    @Override
    public String parseRequestToken(String url) {
        return null;
    }

    @Override
    public String getAccessTokenUrl() {
        return null;
    }

    @Override
    public String getUserInfoUrl(String accessToken) {
        return null;
    }

    // Query parameter values must be encoded so special characters don't break the URL
    private static String encode(String value) throws IOException {
        // A null value stays null, and String.format then writes it into the URL as the text
        // "null".
        return value == null ? null : URLEncoder.encode(value, "UTF-8");
    }

    @Override
    public String login() throws IOException {

        // Call cookie API
        HttpGet request = new HttpGet(
                String.format(
                        "https://connector.example/api/userplus/generate_auth_cookie?key=YOUR_API_KEY&username=%s&password=%s",
                        encode(username),
                        encode(password)
                ));

        // One client serves both requests, and its connection manager is shut down in the finally
        // block on every exit: normal return, the early null return and exceptions.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        String finalData = null;
        try {
        HttpResponse response = httpClient.execute(request);

        if (response.getStatusLine().getStatusCode() == 200) {

            HttpEntity entity = response.getEntity();
            String responseString = EntityUtils.toString(entity, "UTF-8");

            Gson gson = new Gson();

            Map data;
            try {
                // A body that isn't JSON ends the login with null instead of throwing.
                data = gson.fromJson(responseString, Map.class);
            } catch (JsonSyntaxException e) {
                return finalData;
            }

            // Gson decodes nested objects as LinkedTreeMap and every number as Double, hence the
            // casts. A response without a user object or id throws NullPointerException here.
            LinkedTreeMap userData = (LinkedTreeMap) data.get("user");
            Double id = (Double) userData.get("id");

            // Call extradata API
            HttpGet request2 = new HttpGet(
                    String.format(
                            "https://connector.example/api/userplus/xprofile?key=YOUR_API_KEY&user_id=%s&field=default",
                            String.valueOf(id.intValue())
                    ));

            // The id goes through intValue, so a decoded 42.0 becomes "42" in this URL and in the
            // result.
            HttpResponse response2 = httpClient.execute(request2);

            if (response2.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity2 = response2.getEntity();
                String extraData = EntityUtils.toString(entity2, "UTF-8");


                HashMap<Object, Object> extradataMap = gson.fromJson(extraData, HashMap.class);
                // The id is stored as a string and replaces any id field the profile response
                // already had.
                extradataMap.put("id", String.valueOf(id.intValue()));

                // finalData is set only when both calls answered 200. A failed second call leaves
                // it null even though the credentials were accepted.
                finalData = gson.toJson(extradataMap);
            }
        }
        } finally {
            httpClient.getConnectionManager().shutdown();
        }

        return finalData;
    }

    /**
     * Always false, so the redirect check never treats a page as belonging to this service.
     */
    @Override
    public boolean isValidRedirectUrl(String url) {
        return false;
    }

    @Override
    public String getType() {
        return OtherServiceActivity.TYPE_CONNECTOR;
    }

    @Override
    public String getLoginError() {
        return null;
    }
}
