/*
 * Exhibitor row parsed from a server map and stored by ORMLite, with photo, map reference, tags
 * and social nets kept as JSON text. Accessors turn that text into objects on demand:
 * getPhotoObject refills one Photo, getSocialNetsObject builds and caches a contact list, and
 * getMapsIds reads the linked map id. Search uses name and description, and the category id comes
 * from the nested category object.
 */
package com.valreren.app.model;

import com.valreren.app.model.base.BaseDocument;
import com.valreren.app.model.base.Categorizable;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.parser.BaseParser;
import com.valreren.app.utils.Tools;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

@DatabaseTable
public class Exhibitor extends BaseDocument implements IdInterface, SearchableInterface, Categorizable {

    @DatabaseField(columnName = "_id")
    public String id;
    @DatabaseField
    public String name;
    @DatabaseField
    public String description;
    @DatabaseField
    public String photo;
    @DatabaseField
    public String url;
    @DatabaseField
    public String email;
    @DatabaseField
    public String mapDocument;
    @DatabaseField
    public String tags;
    @DatabaseField
    public String socialNets;
    @DatabaseField
    public String appEventId;
    @DatabaseField
    public Integer position;
    @DatabaseField
    public String _search;

    @Override
    protected String getTags() {
        return tags;
    }

    @DatabaseField
    public String categoryId;

    /**
     * A single Photo, reused and refilled from photo on every getPhotoObject call.
     */
    protected Photo photoObject = new Photo();


    protected ArrayList<SocialNet> socialNetsArrayObject;

    public Exhibitor()
    {

    }

    public Photo getPhotoObject()
    {
        photoObject.populate(photo);
        return photoObject;
    }

    /**
     * Built once: the parsed social nets come first, then the website and the email are each
     * inserted at index 0. With both set, the order becomes email, web, then the parsed nets.
     * Later changes to url or email are not reflected, since the cache is kept.
     */
    public ArrayList<SocialNet> getSocialNetsObject() {
        if (socialNetsArrayObject == null) {
            socialNetsArrayObject = SocialNet.populateSocialNets(socialNets);
            if (url!=null) {
                socialNetsArrayObject.add(0, getSocialNetUrl());
            }
            if (email!=null) {
                socialNetsArrayObject.add(0, getSocialNetEmail());
            }
        }
        return socialNetsArrayObject;
    }

    private SocialNet getSocialNetUrl() {
        SocialNet url = new SocialNet();
        // The icon value marks this entry as the website link among the nets.
        url.icon = "web";
        url.url = this.url;
        return url;
    }

    private SocialNet getSocialNetEmail() {
        SocialNet email = new SocialNet();
        email.icon = "email";
        email.url = this.email;
        return email;
    }


    /**
     * mapDocument holds a single map object, so the list has at most one id. Gson returns null for
     * null text, which gives an empty list.
     */
    public ArrayList<String> getMapsIds() {
        ArrayList<String> idsList = new ArrayList<>();
        Gson gson = new Gson();
        java.util.Map map = gson.fromJson(mapDocument, java.util.Map.class);
        if (map!=null) {
            idsList.add( (String) ((LinkedTreeMap)map).get("id") );
        }
        return idsList;
    }

    public String getId() {
        return id;
    }

    /**
     * Always two entries, in this order: the medium detail size, then the uncropped list size of
     * the photo.
     */
    public ArrayList<String> getUrlsDownloables() {
        ArrayList<String> urls = new ArrayList<>();
        Photo ph = getPhotoObject();
        urls.add(ph.detailMedium);
        urls.add(ph.listUncropped);
        return urls;

    }


    public static final String KEY_NAME = "name";

    @Override
    public void setSearchField() {
        _search = Tools.createSearchField(name, description );
    }


    /**
     * Requires a non-null appEvent, unlike Document and Map, which accept null.
     */
    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> exhibitor, AppEvent appEvent)
    {
        id = (String) BaseParser.getValue(exhibitor, "id");
        name = (String) BaseParser.getValue(exhibitor, "name");
        description = (String) BaseParser.getValue(exhibitor, "description");
        photo= BaseParser.getValueJson(exhibitor, "photo");
        url= (String) BaseParser.getValue(exhibitor, "url");
        email= (String) BaseParser.getValue(exhibitor, "email");
        // Kept as JSON text so that getMapsIds can parse it later.
        mapDocument = BaseParser.getValueJson(exhibitor, "map_document");
        tags = BaseParser.getValueJson(exhibitor, "tags");
        socialNets = BaseParser.getValueJson(exhibitor, "social_nets");
        position = BaseParser.getIntValue(exhibitor, "position");

        //set event
        appEventId = appEvent.id;

        //category
        Object categoryLinkTreeMap =  BaseParser.getValue(exhibitor, "category") ;
        if (categoryLinkTreeMap != null) {
            categoryId = (String) BaseParser.getValue(categoryLinkTreeMap, "id") ;
        }

    }

    @Override
    public String getColor() {
        return null;
    }

    @Override
    public String getCategory() {
        return categoryId;
    }
}
