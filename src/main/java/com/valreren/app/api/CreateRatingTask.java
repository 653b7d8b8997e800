/*
 * Posts a rating for one ratingable object within an event to the API, then copies that rating
 * into the locally stored user. doAction takes the global access token and the event's basic form
 * data, adds the object id, type and value, and posts them to the event-specific rating path. It
 * then records a Rating keyed by object id in the attendee's ratings, saves the user and returns a
 * CreateRatingEvent. getAction tags the result with ACTION_RATING_CREATE.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.event.CreateRatingEvent;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.User;
import com.valreren.app.model.base.Rating;
import com.valreren.app.model.base.Ratingable;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CreateRatingTask extends ApiTask {

    AppEvent appEvent;
    Ratingable ratingable;
    Float value;

    public CreateRatingTask(ApiTaskListener apiTaskListener, AppEvent appEvent, Ratingable ratingable, float value) {
        super(apiTaskListener);
        this.appEvent = appEvent;
        this.ratingable = ratingable;
        this.value = value;
    }

    @Override
    protected Object doAction() throws ApiException, IOException {
        OAuth2Client client = valrerenContext.getApiManager().getClient();
        Token token = client.getGlobalAccessToken();
        List<NameValuePair> dataList = valrerenContext.getBasicData(appEvent);

        dataList.add(new BasicNameValuePair("object_id", ratingable.getRatinableId()));
        dataList.add(new BasicNameValuePair("object_type", ratingable.getRatingableObjectType()));
        // String.valueOf on the Float gives decimal text, so a rating of 4 is sent as "4.0".
        dataList.add(new BasicNameValuePair("value", String.valueOf(value)));

        String path = String.format("/api/rating/%s/create", this.appEvent.id);
        // The local user is changed only after postResource returns; if it throws, the exception
        // leaves doAction and no local rating is stored.
        token.postResource(client, token, path, dataList);

        //Edit user model
        User user = valrerenContext.getUserManager().getUser();
        Float value = this.value;
        Rating ratingObject = new Rating();
        ratingObject.object_id = ratingable.getRatinableId();
        ratingObject.object_type = ratingable.getRatingableObjectType();
        ratingObject.value = value;
        // Keyed by the same id sent as object_id, so the local entry matches the object rated on
        // the server.
        user.getAttendee().ratings.put(ratingable.getRatinableId(), ratingObject);
        valrerenContext.getUserManager().saveUser(user);
        return new CreateRatingEvent();
    }

    @Override
    protected Integer getAction() {
        return ApiTaskFragment.ACTION_RATING_CREATE;
    }
}
