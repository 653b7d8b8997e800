/*
 * Logs in with a username and password. It builds a client from those plus the stored global
 * password, drops the current token and requests a new one, fetches the attendee profile, and
 * saves the logged-in user. When a current event exists, it also queues and launches an
 * unread-comments check. On ApiException or IOException the token held before the attempt is saved
 * back and the error is rethrown.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.manager.ApiManager;
import com.valreren.app.manager.UserManager;
import com.valreren.app.model.User;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.SynProfileParser;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;

public class ApiLoginTask extends ApiTask {
    /**
     * Read from the context while the task is constructed, right after the ApiTask constructor has
     * run.
     */
    ApiManager apiManager = valrerenContext.getApiManager();
    UserManager userManager = valrerenContext.getUserManager();
    String username;
    String password;

    public ApiLoginTask(ApiTaskListener callback, String username, String password) {
        super(callback);
        this.username = username;
        this.password = password;
    }

    @Override
    protected Object doAction() throws ApiException, IOException {
        User user = userManager.getUser();
        // This client carries the entered credentials for the getAccessToken call below.
        OAuth2Client client = ValrerenContext.getInstance().getApiManager().getClient(this.username, this.password, user.getGlobalPassword());
        // Copy of the token held before the attempt; it is the only way back to the previous
        // session if login fails.
        Token oldToken = apiManager.getToken();
        try {
            // The current token is removed before a token is requested with the new credentials.
            apiManager.deleteToken();
            /** Retrieve Token **/
            client.getAccessToken();
            // Create / Retrieve client
            client = valrerenContext.getApiManager().getClient();
            Token token = client.getGlobalAccessToken();
            // Prepare data to send
            List<NameValuePair> dataList = valrerenContext.getBasicData(null);
            // The attendee parsed from this profile reply becomes the user's stored attendee.
            String synProfileResponse = token.postResource(client, token, "/api/attendee/profile", dataList);
            SynProfileParser synProfileParser = new SynProfileParser(synProfileResponse);
            synProfileParser.parser();
            // Save Profile
            user.setLogged(true);
            user.setUsername(this.username);
            user.setPassword(this.password);
            user.clearFirstOpenEvent();
            user.setAttendee(synProfileParser.getAttendee());

            // The comment check is queued and launched only when an event is selected, and this
            // happens before the user is saved.
            if (valrerenContext.getCurrentAppEvent() != null) {
                // Check Comments
                valrerenContext.getManagerTask().addTask(new ApiCommentsCheckUnreadTask(valrerenContext.getCurrentAppEvent(), valrerenContext.getLastCheckComments(), null));
                valrerenContext.getManagerTask().launch();
            }
            userManager.saveUser(user);
        } catch (ApiException apie) {
            // Restores the token held before the attempt, if there was one; the user record stays
            // unchanged because saveUser is only reached on success.
            if (oldToken != null) apiManager.saveToken(oldToken);
            throw apie;
        } catch (IOException ioe) {
            // Same restore for I/O failures, so the previous token survives a failed attempt
            // either way.
            if (oldToken != null) apiManager.saveToken(oldToken);
            throw ioe;
        }
        return null;
    }

    @Override
    protected Integer getAction() {
        // Action code 5.
        return 5;
    }


}
