package com.valreren.app.model;

import com.valreren.app.model.base.IdInterface;
import com.valreren.app.model.base.Rating;
import com.valreren.app.parser.BaseParser;
import com.valreren.app.parser.gson.AttendeeListParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Attendee shared by every event; AttendeeEvent links it to the events it attends. Photo, social
 * nets, custom data and the match item ids are kept as raw JSON text, like the sibling models.
 * The fields without a column travel only inside the stored User (the logged-in attendee).
 */
@DatabaseTable
public class Attendee implements IdInterface {

    @DatabaseField(columnName = "_id", id = true)
    public String id;

    @DatabaseField
    public String name;

    @DatabaseField
    public String title;

    @DatabaseField
    public String company;

    @DatabaseField
    public String email;

    @DatabaseField
    public String bio;

    @DatabaseField
    public String url;

    @DatabaseField
    public String photo;

    @DatabaseField
    public String socialNets;

    @DatabaseField
    public String customData;

    @DatabaseField
    public Boolean hasLogged;

    @DatabaseField
    public String match_offer;

    @DatabaseField
    public String match_search;

    @DatabaseField
    public boolean canContinueThreadInMessages = true;

    @DatabaseField
    public boolean canInitPrivateMessages = true;

    @DatabaseField
    public boolean canOtherUsersInitPrivateMessages = true;

    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date updatedAt;

    /**
     * The user's own ratings, keyed by the rated object's id.
     */
    public HashMap<String, Rating> ratings = new HashMap<String, Rating>();

    /**
     * Ids of the events this attendee attends.
     */
    public ArrayList<String> eventsToAssist = new ArrayList<String>();

    /**
     * Set for an attendee signed in through another service; the token request then sends the
     * service type and hash instead of a password.
     */
    public boolean isExternal;
    public String otherServiceType;
    public String otherServiceHash;

    public Attendee() {
    }

    @Override
    public String getId() {
        return id;
    }

    public Photo getPhotoObject() {
        Photo photoObject = new Photo();
        photoObject.populate(photo);
        return photoObject;
    }

    /**
     * Like Speaker: email first, then web, then the parsed nets.
     */
    public ArrayList<SocialNet> getSocialNetsObject() {
        ArrayList<SocialNet> socialNetsArrayObject = SocialNet.populateSocialNets(socialNets);
        if (url != null && url.trim().length() > 0) {
            socialNetsArrayObject.add(0, newSocialNet("web", url));
        }
        if (email != null) {
            socialNetsArrayObject.add(0, newSocialNet("email", email));
        }
        return socialNetsArrayObject;
    }

    private static SocialNet newSocialNet(String icon, String url) {
        SocialNet sn = new SocialNet();
        sn.icon = icon;
        sn.url = url;
        return sn;
    }

    /**
     * Url of the first social net of the given type, or null when there is none.
     */
    private String getSocialNet(String type) {
        for (SocialNet socialNet : SocialNet.populateSocialNets(socialNets)) {
            if (type.equals(socialNet.icon)) {
                return socialNet.url;
            }
        }
        return null;
    }

    public String getSocialNetTwitter() {
        return getSocialNet(SocialNet.TYPE_TWITTER);
    }

    public String getSocialNetLInkedin() {
        return getSocialNet(SocialNet.TYPE_LINKEDIN);
    }

    public String getSocialNetFacebook() {
        return getSocialNet(SocialNet.TYPE_FACEBOOK);
    }

    public String getSocialNetGooglePlus() {
        return getSocialNet(SocialNet.TYPE_GOOGLE_PLUS);
    }

    public String getSocialNetYoutube() {
        return getSocialNet(SocialNet.TYPE_YOUTUBE);
    }

    public String getSocialNetOther() {
        return getSocialNet(SocialNet.TYPE_OTHER);
    }

    public ArrayList<String> getMatchOfferIds() {
        return getIds(match_offer);
    }

    public ArrayList<String> getMatchSearchIds() {
        return getIds(match_search);
    }

    /**
     * Reads a JSON array of ids; never returns null.
     */
    private static ArrayList<String> getIds(String idsJson) {
        ArrayList<String> ids = null;
        try {
            ids = new Gson().fromJson(idsJson, new TypeToken<ArrayList<String>>() {}.getType());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return ids != null ? ids : new ArrayList<String>();
    }

    public String getOtherServiceExternalType() {
        return otherServiceType;
    }

    public String getOtherServiceHash() {
        return otherServiceHash;
    }

    /**
     * Reads an attendee object of the API (profile, lists, comment authors, message senders). A
     * null map leaves the attendee empty. The message permissions default to true when absent.
     */
    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> itemObject) {
        if (itemObject == null) {
            return;
        }
        this.id = (String) BaseParser.getValue(itemObject, "id");
        this.name = (String) BaseParser.getValue(itemObject, "name");
        this.title = (String) BaseParser.getValue(itemObject, "title");
        this.company = (String) BaseParser.getValue(itemObject, "company");
        this.email = (String) BaseParser.getValue(itemObject, "email");
        this.bio = (String) BaseParser.getValue(itemObject, "bio");
        this.url = (String) BaseParser.getValue(itemObject, "url");
        this.photo = BaseParser.getValueJson(itemObject, "photo");
        this.socialNets = BaseParser.getValueJson(itemObject, "social_nets");
        this.customData = BaseParser.getValueJson(itemObject, "custom_data");
        this.hasLogged = BaseParser.getBoolean(itemObject, "has_logged");
        this.match_offer = BaseParser.getValueJson(itemObject, "match_offer");
        this.match_search = BaseParser.getValueJson(itemObject, "match_search");
        this.canContinueThreadInMessages = !Boolean.FALSE.equals(BaseParser.getValue(itemObject, "can_continue_thread_in_messages"));
        this.canInitPrivateMessages = !Boolean.FALSE.equals(BaseParser.getValue(itemObject, "can_init_private_messages"));
        this.canOtherUsersInitPrivateMessages = !Boolean.FALSE.equals(BaseParser.getValue(itemObject, "can_other_users_init_private_messages"));
        this.updatedAt = BaseParser.getDateValue(itemObject, "updated_at");

        this.isExternal = BaseParser.getBoolean(itemObject, "is_external");
        this.otherServiceType = (String) BaseParser.getValue(itemObject, "other_service_type");
        this.otherServiceHash = (String) BaseParser.getValue(itemObject, "other_service_hash");

        Object events = BaseParser.getValue(itemObject, "events_to_assist");
        if (events != null) {
            this.eventsToAssist = new ArrayList<String>((List<String>) events);
        }
        Object ratingsObject = BaseParser.getValue(itemObject, "ratings");
        if (ratingsObject != null) {
            Gson gson = new Gson();
            for (Object item : (List<?>) ratingsObject) {
                Rating rating = gson.fromJson(gson.toJson(item), Rating.class);
                this.ratings.put(rating.object_id, rating);
            }
        }
    }

    /**
     * Same mapping as parseFromLinkedTreeMap, for an item of the attendee list response.
     */
    public void fromAttendeeParsed(AttendeeListParser.Attendee attendeeParsed) {
        Gson gson = new Gson();
        parseFromLinkedTreeMap(gson.fromJson(gson.toJson(attendeeParsed), LinkedTreeMap.class));
    }
}
