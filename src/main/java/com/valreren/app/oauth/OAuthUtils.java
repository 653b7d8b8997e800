package com.valreren.app.oauth;

import android.text.TextUtils;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.exception.ApiGardenWalletException;
import com.valreren.app.api.exception.FailConnectException;
import com.valreren.app.api.exception.NotAuthorizedException;
import com.valreren.app.api.exception.RetrieveAccessTokenException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.event.GlobalPasswordChangeEvent;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * HTTP layer of the API: the token request and the Bearer-authorized calls. Every answer of the
 * backend is a JSON object; any other answer comes from something else (such as a captive portal)
 * and gives ApiGardenWalletException.
 */
public class OAuthUtils {

    /**
     * POSTs the grant to the token endpoint as a form; fields that are not set (such as
     * global_password, attendee_id, other_service_type, other_service_hash) are left out. A
     * refused grant gives RetrieveAccessTokenException carrying the server's error_description,
     * shown to the user when there is one.
     */
    public static Token getAccessToken(OAuth2Config config) throws ApiException, IOException {
        List<NameValuePair> form = new ArrayList<NameValuePair>();
        addIfSet(form, "grant_type", config.getGrantType());
        addIfSet(form, "client_id", config.getClientId());
        addIfSet(form, "client_secret", config.getClientSecret());
        addIfSet(form, "username", config.getUsername());
        addIfSet(form, "password", config.getPassword());
        addIfSet(form, "scope", config.getScope());
        addIfSet(form, "global_password", config.getGlobalPassword());
        addIfSet(form, "attendee_id", config.getAttendeeId());
        addIfSet(form, "other_service_type", config.getOtherServiceType());
        addIfSet(form, "other_service_hash", config.getOtherServiceHash());

        Answer answer = execute("POST", config.getTokenEndPointUrl(), form, null);
        Map json = parseJson(answer.body);

        String accessToken = text(json.get("access_token"));
        Object expiresIn = json.get("expires_in");
        if (answer.code == HttpURLConnection.HTTP_OK && accessToken != null && expiresIn instanceof Number) {
            return new Token(((Number) expiresIn).longValue(), text(json.get("token_type")),
                    text(json.get("refresh_token")), accessToken);
        }

        // The app password is asked for again only when the one stored (or none) is refused, not
        // when a password just typed is being tried.
        String storedGlobalPassword = ValrerenContext.getInstance().getUserManager().getUser().getGlobalPassword();
        if ("invalid_global_password".equals(json.get("error"))
                && TextUtils.equals(config.getGlobalPassword(), storedGlobalPassword)) {
            ValrerenApplication.bus.post(new GlobalPasswordChangeEvent());
        }
        String description = text(json.get("error_description"));
        RetrieveAccessTokenException exception = new RetrieveAccessTokenException(
                description != null ? description : "token refused, HTTP " + answer.code);
        exception.setShowMessage(description != null);
        throw exception;
    }

    public static String getProtectedResource(OAuth2Client client, Token token, String path) throws ApiException {
        return getProtectedPostResource(client, token, path, null, null, null, "GET");
    }

    /**
     * Sends the parameters as a form (POST unless method is "GET") to the path joined to the
     * client's site, or to the path itself when it is already absolute, and returns the body.
     * Null values are sent empty. HTTP 401 gives NotAuthorizedException and drops the stored token.
     */
    public static String getProtectedPostResource(OAuth2Client client, Token token, String path, List<NameValuePair> params,
                                                  ApiTaskListener listener, String message, String method) throws ApiException {
        if (listener != null && message != null) {
            listener.setMessage(message);
        }
        String url = path.startsWith("http") ? path : client.getSite() + path;
        List<NameValuePair> form = params != null ? params : new ArrayList<NameValuePair>();
        Answer answer = execute("GET".equalsIgnoreCase(method) ? "GET" : "POST", url, form,
                Token.getAuthorizationHeaderForAccessToken(token.getAccessToken()));
        if (answer.code == HttpURLConnection.HTTP_UNAUTHORIZED) {
            ValrerenContext.getInstance().getApiManager().deleteToken();
            throw new NotAuthorizedException("not authorized");
        }
        parseJson(answer.body);
        return answer.body;
    }

    /**
     * As getProtectedPostResource (POST), with the whole body parsed by Gson into a Map.
     */
    public static Map getProtectedPostResource2(OAuth2Client client, Token token, String path, List<NameValuePair> params,
                                                ApiTaskListener listener, String message) throws ApiException {
        return parseJson(getProtectedPostResource(client, token, path, params, listener, message, null));
    }

    /**
     * Sends the form (as the query of a GET, or as an x-www-form-urlencoded POST body) and reads the
     * answer of any status. A server that can't be reached gives FailConnectException, another
     * I/O failure a plain ApiException.
     */
    private static Answer execute(String method, String url, List<NameValuePair> form, String authorization) throws ApiException {
        StringBuilder encoded = new StringBuilder();
        HttpURLConnection connection = null;
        try {
            for (NameValuePair pair : form) {
                encoded.append(encoded.length() > 0 ? "&" : "").append(URLEncoder.encode(pair.getName(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
            }
            boolean get = "GET".equals(method);
            connection = (HttpURLConnection) new URL(get && encoded.length() > 0 ? url + "?" + encoded : url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(60000);
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(false);
            if (authorization != null) {
                connection.setRequestProperty("Authorization", authorization);
            }
            if (!get) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(encoded.toString().getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                int length;
                while ((length = in.read(buffer)) != -1) {
                    body.write(buffer, 0, length);
                }
                in.close();
            }
            return new Answer(code, body.toString("UTF-8"));
        } catch (ConnectException e) {
            throw new FailConnectException("error connect");
        } catch (UnknownHostException e) {
            throw new FailConnectException("unknown host");
        } catch (SocketTimeoutException e) {
            throw new FailConnectException("timeout");
        } catch (IOException e) {
            e.printStackTrace();
            throw new ApiException("io exception");
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static Map parseJson(String body) throws ApiGardenWalletException {
        try {
            Map json = new Gson().fromJson(body, Map.class);
            if (json != null) {
                return json;
            }
        } catch (JsonParseException e) {
            // handled below
        }
        throw new ApiGardenWalletException("the answer is not the backend's JSON");
    }

    private static void addIfSet(List<NameValuePair> form, String name, String value) {
        if (value != null) {
            form.add(new BasicNameValuePair(name, value));
        }
    }

    private static String text(Object value) {
        return value == null ? null : value.toString();
    }

    private static class Answer {
        final int code;
        final String body;

        Answer(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }
}
