/*
 * Represents one social link as an icon name and a URL, and builds a list of these from a JSON
 * array of objects.
 */
package com.valreren.app.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialNet {

    public static final String TYPE_FACEBOOK = "facebook";
    public static final String TYPE_TWITTER = "twitter";
    public static final String TYPE_GOOGLE_PLUS = "google_plus";
    public static final String TYPE_LINKEDIN = "linkedin";
    public static final String TYPE_OTHER = "other";
    public static final String TYPE_YOUTUBE = "youtube";
    public String icon;
    public String url;


    /**
     * This method never returns null. Entries are read in order, and each one needs both icon and
     * url. At the first missing key the error is logged and the entries parsed so far are
     * returned, so an array of one complete object and one object with only icon yields a single
     * item.
     */
    public static ArrayList<SocialNet> populateSocialNets(String socialNetsJson) {
        ArrayList<SocialNet> socialNetsArrayObject= new ArrayList<>();
        try {
            JSONArray jsonarray = new JSONArray(socialNetsJson);
            for (int x = 0; x < jsonarray.length(); x++) {
                SocialNet sn= new SocialNet();

                JSONObject objectSocialNet = jsonarray.getJSONObject(x);
                sn.icon= objectSocialNet.getString("icon");
                sn.url=  objectSocialNet.getString("url");

                socialNetsArrayObject.add(sn);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return socialNetsArrayObject;
    }


}
