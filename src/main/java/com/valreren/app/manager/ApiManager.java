/*
 * Holds the pieces of the API session. It builds OAuth2Client instances from the configured client
 * id and secret, the API url and the user's credentials. The serialized token is kept in private
 * preferences named TOKEN_PREFERENCES under the key TOKEN, read and written through an
 * ObscuredSharedPreferences wrapper, with saveToken and getToken round-tripping through
 * Token.serialize and Token.create. It also checks network connectivity and flattens nested filter
 * maps into bracketed request parameters.
 */
package com.valreren.app.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.content.ObscuredSharedPreferences;
import com.valreren.app.model.User;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApiManager {

    Context context;
    public static final String TOKEN_PREFERENCES = "com.valreren.app.api.manager.API_MANAGER";
    public static final String PREFERENCES_TOKEN = "TOKEN";
    SharedPreferences preferences = null;
    public UserManager userManager;
    /**
     * Holds the client built by the latest getClient call; it stays null until the first such
     * call.
     */
    OAuth2Client client;
    ValrerenContext valrerenContext = ValrerenContext.getInstance();

    public ApiManager(Context context) {

        this.client = null;
        this.context = context;
        this.userManager = valrerenContext.getUserManager();
        preferences = new ObscuredSharedPreferences(context, context.getSharedPreferences(
                TOKEN_PREFERENCES, Context.MODE_PRIVATE));
    }

    /**
     * Login state comes from the ApiManager held by the shared context, which need not be this
     * instance. A logged-out user still gets a client with the global password, but with null
     * username and password.
     */
    public OAuth2Client getClient() {

        User user = valrerenContext.getUserManager().getUser();

        OAuth2Client client;
        if(valrerenContext.getApiManager().isUserLogged()){
            client = getClient(user.getUsername(), user.getPassword(),user.getGlobalPassword());
        }
        else{
            client = getClient(null, null,user.getGlobalPassword());
        }

        return client;
    }

    public OAuth2Client getClient(String username, String password, String globalPassword) {
        this.client = new OAuth2Client(username, password, valrerenContext.getConfig().getClientId(),
                valrerenContext.getConfig().getClientSecret(),
                valrerenContext.getAppPref().getApiUrl(), globalPassword);
        return this.client;
    }

    public void deleteToken() {

        SharedPreferences.Editor editor = preferences.edit();

        // getToken returns null whenever this key reads back as null, because it only creates a
        // Token from a non-null string.
        editor.putString(PREFERENCES_TOKEN, null);

        // apply updates the in-memory values at once and writes to disk in the background.
        editor.apply();

    }

    public void saveToken(Token token) throws ApiException {

        SharedPreferences.Editor editor = preferences.edit();
        // The check runs after the editor is opened but before anything is put, so a null token
        // leaves the stored token unchanged.
        if (token == null) {
            throw new ApiException("No existen credenciales");
        }

        editor.putString(PREFERENCES_TOKEN, token.serialize());

        editor.apply();
    }

    public Token getToken() throws ApiException {

        String tokenPref = getPreferencesToken();
        Token token = null;
        if (tokenPref != null) {
            token = Token.create(tokenPref);
        }
        return token;
    }

    public String getPreferencesToken() {
        return preferences.getString(PREFERENCES_TOKEN, null);
    }


    public void checkConnection() throws ApiException {

        ConnectivityManager conMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network; otherwise the network must be both
        // connected and available.
        if (networkInfo == null || !networkInfo.isConnected()
                || !networkInfo.isAvailable()) {

            throw new ApiException("no hay conexión a internet");
        }
    }

    /**
     * For example, name "filter" and {status: "open", date: {from: 1}} yield filter[status]=open
     * and filter[date][from]=1. Pair order follows HashMap iteration.
     */
    public List<NameValuePair> getValuePairs(String name, HashMap<String, Object> filter) {
        // The initial capacity is only a hint; nested maps can add more pairs.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(filter.size());
        getInnerValuePairs(nameValuePairs, name, filter);
        return nameValuePairs;
    }

    // Flattens nested maps into "name[key][subkey]" parameters
    private void getInnerValuePairs(List<NameValuePair> nameValuePairs, String name, HashMap<String, Object> filter) {
        String key;
        String value;
        for (Map.Entry<String, Object> innerEntry : filter.entrySet()) {
            // Only HashMap values, including subclasses, recurse. Any other value is written with
            // String.valueOf, and null becomes an empty string.
            if (innerEntry.getValue() instanceof HashMap) {
                key = innerEntry.getKey();
                getInnerValuePairs(nameValuePairs, String.format("%s[%s]", name, key), (HashMap<String, Object>) innerEntry.getValue());
            } else {
                key = innerEntry.getKey();
                value = innerEntry.getValue() != null ? String.valueOf(innerEntry.getValue()) : "";
                nameValuePairs.add(new BasicNameValuePair(String.format("%s[%s]", name, key), value));
            }
        }
    }

    public boolean isUserLogged(){

        // Reads the user from the UserManager captured at construction.
        return this.userManager.getUser().getLogged();
    }

    public boolean isAppEventSyncLogged() {
        return valrerenContext.getCurrentAppEvent().synLogged;
    }
}
