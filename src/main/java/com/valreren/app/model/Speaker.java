/*
 * Models a speaker row with contact details, a biography, a photo, tags, social links, a category
 * and a rating flag. It can be filled from a database Cursor using column names, or from a parsed
 * API map using snake_case keys such as social_nets and has_ratings. Photo and social-link data
 * stay as JSON text in their columns, and the getters turn them into Photo and SocialNet objects.
 * The search column, id, category and rating type feed the shared interfaces.
 */
package com.valreren.app.model;

import android.database.Cursor;

import com.valreren.app.model.base.BaseDocument;
import com.valreren.app.model.base.Categorizable;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.model.base.Ratingable;
import com.valreren.app.parser.BaseParser;
import com.valreren.app.utils.Tools;
import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;

@DatabaseTable
public class Speaker  extends BaseDocument implements IdInterface,SearchableInterface, Serializable, Ratingable, Categorizable {

    public static final String KEY_CATEGORY = "categoryId";
    public static final String KEY_NAME = "name";
    public static final String KEY_TITLE = "title";
    /**
     * KEY_ID is also the column name of id, so queries and the annotation share one string.
     */
    public static final String KEY_ID = "_id";

    @DatabaseField(columnName= KEY_ID)
    public String id;

    @DatabaseField
    public String name;

    @DatabaseField
    public String photo;

    @DatabaseField
    public String title;

    @DatabaseField
    public String email;

    @DatabaseField
    public String bio;

    @DatabaseField
    public String url;

    @DatabaseField
    public Integer position;

    @DatabaseField
    public String tags;

    @DatabaseField
    public String socialNets;

    @DatabaseField
    public String categoryId;

    @DatabaseField
    public String appEventId;

    @DatabaseField
    public String _search;

    @DatabaseField
    public Boolean hasRatings;


    /**
     * A single Photo is reused and filled again from photo on every getPhotoObject call.
     */
    protected Photo photoObject= new Photo();
    protected ArrayList<SocialNet> socialNetsArrayObject;


    public Photo getPhotoObject() {
        photoObject.populate(photo);
        return photoObject;
    }

    /**
     * The list is built on the first call and cached, so later changes to socialNets, url or email
     * are not seen. Both inserts go to index 0, which puts email first. With an email, a url and
     * one parsed twitter entry, the list is email, web, twitter. A url made only of spaces is
     * skipped, while email is checked only for null.
     */
    public ArrayList<SocialNet> getSocialNetsObject() {

        if(socialNetsArrayObject==null) {
           socialNetsArrayObject= SocialNet.populateSocialNets(socialNets);
            if(url!=null && url.trim().length()>0) {
                socialNetsArrayObject.add(0,getSocialNetUrl());
            }
            if(email!=null) {
                socialNetsArrayObject.add(0,getSocialNetEmail());
            }
        }

        return socialNetsArrayObject;
    }

    private SocialNet getSocialNetUrl() {
        SocialNet sn= new SocialNet();
        sn.icon="web";
        sn.url=this.url;
        return sn;
    }

    private SocialNet getSocialNetEmail() {
        SocialNet sn= new SocialNet();
        sn.icon="email";
        sn.url=this.email;
        return sn;
    }


    @Override
    protected String getTags() {
        return tags;
    }


    @Override
    public String getId() {
        return id;
    }

    /**
     * Returns three URLs in a fixed order: large detail, medium rect, then list. Any size the
     * photo lacks is added as null.
     */
    public ArrayList<String> getUrlsDownloables() {

        ArrayList<String> photos= new ArrayList<String>();
        Photo photoObj =  this.getPhotoObject();
        photos.add(photoObj.detailBig);
        photos.add(photoObj.detailMediumRect);
        photos.add(photoObj.list);

        return photos;
    }

    public Speaker(){}

    /**
     * This path reads database column names. appEventId and _search are not read here.
     */
    public void parseFromCursor(Cursor cursor) {

        this.id= BaseParser.getString(cursor, "_id");
        this.name= BaseParser.getString(cursor, "name");
        this.photo=BaseParser.getValueJson(cursor, "photo");
        this.title= BaseParser.getString(cursor, "title");
        this.email= BaseParser.getString(cursor, "email");
        this.bio = BaseParser.getString(cursor, "bio");
        this.url= BaseParser.getString(cursor, "url");
        this.position= BaseParser.getIntValue(cursor, "position");
        this.tags=BaseParser.getValueJson(cursor, "tags");
        this.socialNets=BaseParser.getValueJson(cursor, "socialNets");
        this.categoryId= BaseParser.getString(cursor, "categoryId");
        this.hasRatings=BaseParser.getBoolean(cursor, "hasRatings");
    }


    public void parseFromLinkedTreeMap(LinkedTreeMap<String,Object> itemObject,AppEvent appEvent) {

        this.id=(String)BaseParser.getValue(itemObject, "id");
        this.name=(String)BaseParser.getValue(itemObject, "name");
        this.photo=BaseParser.getValueJson(itemObject, "photo");
        this.title=(String)BaseParser.getValue(itemObject, "title");
        this.email=(String)BaseParser.getValue(itemObject, "email");
        this.bio = (String) BaseParser.getValue(itemObject, "bio");
        this.url=(String)BaseParser.getValue(itemObject, "url");
        this.position=BaseParser.getIntValue(itemObject, "position");
        this.tags=BaseParser.getValueJson(itemObject, "tags");
        this.socialNets=BaseParser.getValueJson(itemObject, "social_nets");

        Object categoryObject =BaseParser.getValue(itemObject, "category");
        if(categoryObject!=null) {
            this.categoryId=(String)BaseParser.getValue(categoryObject, "id");
        }

        // appEventId stays null when no event is passed.
        if(appEvent!=null)
        this.appEventId=appEvent.id;

        this.hasRatings=BaseParser.getBoolean(itemObject, "has_ratings");

    }

    /**
     * The search column combines name and title.
     */
    @Override
    public void setSearchField() {
        _search= Tools.createSearchField(name,title);
    }

    /**
     * Ratings are keyed by the speaker id together with the object type "speakers".
     */
    @Override
    public String getRatinableId() {
        return this.getId();
    }

    @Override
    public String getRatingableObjectType() {
        return "speakers";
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
