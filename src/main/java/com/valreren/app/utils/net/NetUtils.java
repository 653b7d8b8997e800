package com.valreren.app.utils.net;

import com.valreren.app.application.ValrerenContext;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class NetUtils {

    /**
     * Captive-portal probe against the app's own configured API URL (no outside host): an empty
     * POST to the token endpoint, which the backend answers with a JSON object whatever the status.
     * A redirect or an answer that isn't a JSON object means something else answered in its
     * place. No configured URL or no connection gives false.
     */
    public static boolean isWalledGardenConnection() {
        String apiUrl = ValrerenContext.getInstance().getAppPref().getApiUrl();
        if (apiUrl == null) {
            return false;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(apiUrl + "/oauth/v2/token").openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.setUseCaches(false);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.getOutputStream().close();
            int code = connection.getResponseCode();
            if (code >= 300 && code < 400) {
                return true;
            }
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            Scanner scanner = in == null ? null : new Scanner(in, "UTF-8").useDelimiter("\\A");
            String body = scanner != null && scanner.hasNext() ? scanner.next() : "";
            return !body.trim().startsWith("{");
        } catch (IOException e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
