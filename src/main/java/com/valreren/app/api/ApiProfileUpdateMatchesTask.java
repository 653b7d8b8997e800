/*
 * Replaces either the offered or the searched match items on the server with a selected list of
 * ids. On a success status it stores the same list as JSON on the local attendee. i_search picks
 * which set is changed, and an empty selection sends no ids and uses the delete endpoint instead
 * of put. An UpdateProfileMatchesEvent is returned whether or not the server reported success.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.event.UpdateProfileMatchesEvent;
import com.valreren.app.manager.UserManager;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.User;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.BaseParser;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApiProfileUpdateMatchesTask extends ApiTask {
    /**
     * Match item ids to store; an empty list clears the chosen set. The list must be non-null,
     * since size() is called on it.
     */
    protected ArrayList<String> selected;
    /**
     * True selects the search set, false the offer set; this decides both the endpoint and the
     * attendee field written.
     */
    boolean i_search;

    public ApiProfileUpdateMatchesTask(ApiTaskListener callback, ArrayList<String> selected, boolean i_search) {
        super(callback);
        this.selected = selected;
        this.i_search = i_search;
    }

    @Override
    protected Object doAction() throws ApiException, IOException {
        // Create / Retrieve client
        OAuth2Client client = valrerenContext.getApiManager().getClient();
        Token token = client.getGlobalAccessToken();
        // Prepare data to send
        List<NameValuePair> dataList = createDataList();
        // Send
        String url = getUrl();
        String response = token.postResource(client, token, url, dataList);
        BaseParser baseParser = new BaseParser(response);
        baseParser.parser();
        // Local state changes only on a success status. Any other status still returns the event
        // without an error.
        if (baseParser.status.code.equals(com.valreren.app.parser.Status.SUCCESS)) {
            UserManager usermanager = valrerenContext.getUserManager();
            User user = usermanager.getUser();
            Attendee attendee = user.getAttendee();
            Gson gson = new Gson();
            if (!i_search) {
                // The list is stored as a JSON array string: ids "3" and "8" become ["3","8"], and
                // an empty list becomes [].
                attendee.match_offer = gson.toJson(selected);
            } else {
                attendee.match_search = gson.toJson(selected);
            }
            user.setAttendee(attendee);
            usermanager.saveUser(user);
        }
        return new UpdateProfileMatchesEvent();
    }

    /**
     * Chooses among four endpoints: search or offer by i_search, then delete when the list is
     * empty and put otherwise.
     */
    private String getUrl() {
        String url;
        if (i_search) {
            if (selected.size() == 0) {
                url = "/api/attendee/profile/match-items/search/delete";
            } else {
                url = "/api/attendee/profile/match-items/search/put";
            }
        } else {
            if (selected.size() == 0) {
                url = "/api/attendee/profile/match-items/offer/delete";
            } else {
                url = "/api/attendee/profile/match-items/offer/put";
            }
        }
        return url;
    }

    private List<NameValuePair> createDataList() {
        List<NameValuePair> dataList = valrerenContext.getBasicData(null);

        String name = "match_item_ids";
        // Each id is added under the repeated key match_item_ids[], so two ids give two pairs with
        // the same name. An empty list adds nothing beyond the basic data.
        if (selected.size() != 0) {
            for (int x = 0; x < selected.size(); x++) {
                dataList.add(new BasicNameValuePair(name + "[]", selected.get(x)));
            }
        }
        return dataList;
    }

    @Override
    protected Integer getAction() {
        // Action code 37.
        return 37;
    }
}
