/*
 * Obtains OAuth2 bearer tokens for the app's API, choosing a grant from the current login state.
 * getGlobalAccessToken routes to one of three fetch methods. Each checks the connection and reuses
 * the token held by the ApiManager while it is present and unexpired; otherwise it requests a new
 * one through OAuthUtils and saves it back. The client's credentials are fixed at construction and
 * copied into each OAuth2Config.
 */
package com.valreren.app.oauth;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.manager.ApiManager;
import com.valreren.app.model.User;

import java.io.IOException;

public class OAuth2Client {
    /**
     * Captured once when the client is created; the password and external grant methods look the
     * singleton up again instead.
     */
    protected ValrerenContext valrerenContext = ValrerenContext.getInstance();

    private final String username;
    private final String password;
    private final String clientId;
    private final String clientSecret;
    private final String site;
    private final String globalPassword;

    public OAuth2Client(String username, String password, String clientId, String clientSecret, String site, String globalPassword) {
        this.username = username;
        this.password = password;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.site = site;
        this.globalPassword = globalPassword;

    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getGlobalPassword() {
        return globalPassword;
    }

    public String getSite() {
        return site;
    }

    /**
     * Logged-in external attendees use the external grant, other logged-in users the password
     * grant, and sessions with no logged-in user the client credentials grant.
     */
    public Token getGlobalAccessToken() throws ApiException, IOException {
        if (this.valrerenContext.getApiManager().isUserLogged()) {

            if (this.valrerenContext.getUserManager().getUser().getAttendee().isExternal) {
                return getAccessTokenForExternalUser(this.valrerenContext.getUserManager().getUser());
            } else {
                return getAccessToken();
            }
        } else {
            return getClientCredentialsAccessToken();
        }
    }

    public Token getAccessToken() throws ApiException, IOException {
        Token accessToken = null;
        ApiManager apiManager = ValrerenContext.getInstance().getApiManager();
        // The connection check comes before the cache lookup, so it runs even when a cached token
        // is returned.
        apiManager.checkConnection();

        accessToken = apiManager.getToken();

        // The stored token is shared by all three fetch methods, so an unexpired token is reused
        // whichever grant produced it.
        if (accessToken == null || accessToken.isExpired()) {
            // The user's own username and password are sent with grant type password, and the new
            // token replaces the stored one.
            OAuth2Config config = new OAuth2Config.OAuth2ConfigBuilder(this.username, this.password, this.clientId, this.clientSecret, this.site, this.globalPassword).grantType("password").build();
            accessToken = OAuthUtils.getAccessToken(config);
            apiManager.saveToken(accessToken);
        }

        return accessToken;
    }

    public Token getAccessTokenForExternalUser(User externalUser) throws ApiException, IOException {
        Token accessToken;
        ApiManager apiManager = ValrerenContext.getInstance().getApiManager();
        apiManager.checkConnection();

        accessToken = apiManager.getToken();

        if (accessToken == null || accessToken.isExpired()) {

            // The external grant adds the attendee's id, external service type and hash to the
            // config, with fixed literal username and password values.
            OAuth2Config config = new OAuth2Config.OAuth2ConfigBuilder("username", "password", this.clientId, this.clientSecret, this.site,
                    this.globalPassword, externalUser.getAttendee().id, externalUser.getAttendee().getOtherServiceExternalType(),
                    externalUser.getAttendee().getOtherServiceHash()).grantType("http://valreren.com/grants/other_service").build();
            accessToken = OAuthUtils.getAccessToken(config);
            apiManager.saveToken(accessToken);
        }

        return accessToken;
    }

    public Token getClientCredentialsAccessToken() throws ApiException, IOException {
        Token accessToken = null;
        ApiManager apiManager = valrerenContext.getApiManager();
        apiManager.checkConnection();

        accessToken = apiManager.getToken();

        if (accessToken == null || accessToken.isExpired()) {
            // Username and password are fixed literals here, so only the client id, secret, site
            // and global password come from this client.
            OAuth2Config config = new OAuth2Config.OAuth2ConfigBuilder("username", "password", this.clientId, this.clientSecret, this.site, this.globalPassword).grantType("client_credentials").build();
            accessToken = OAuthUtils.getAccessToken(config);
            apiManager.saveToken(accessToken);
        }

        return accessToken;
    }


}
