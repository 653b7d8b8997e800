/*
 * Models a sponsor row with a logo photo, a banner, contact details, social links and a linked map
 * document, with image and link data kept as JSON text. The getters decode that text on demand.
 * Photo and banner go into reused Photo objects, social links into a cached list, and mapDocument
 * into a list of map ids.
 */
package com.valreren.app.model;

import com.valreren.app.model.base.BaseDocument;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.utils.Tools;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

@DatabaseTable
public class Sponsor  extends BaseDocument implements IdInterface,SearchableInterface {
    public static final String KEY_NAME = "name";

    @DatabaseField(columnName= "_id")
    public String id;

    @DatabaseField
    public String name;

    @DatabaseField
    public String photo;

    @DatabaseField
    public String banner;

    @DatabaseField
    public String email;

    @DatabaseField
    public String description;

    @DatabaseField
    public String url;

    @DatabaseField
    public Integer position;

    @DatabaseField
    public String tags;

    @DatabaseField
    public String socialNets;

    @DatabaseField
    public String appEventId;

    @DatabaseField
    public String mapDocument;


    @DatabaseField
    public String _search;

    protected Photo photoObject= new Photo();
    /**
     * The banner has its own Photo, so decoding it never overwrites the logo URLs.
     */
    protected Photo bannerObject= new Photo();
    protected ArrayList<SocialNet> socialNetsArrayObject;


    public Photo getPhotoObject() {
        photoObject.populate(photo);
        return photoObject;
    }

    public Photo getBannerObject() {
        bannerObject.populate(banner);
        return bannerObject;
    }


    /**
     * The list is cached after the first call. Email is inserted first and the url is then put in
     * front of it, so the order is web, email, then the parsed entries. This is the reverse of the
     * order in Speaker.
     */
    public ArrayList<SocialNet> getSocialNetsObject() {

        if(socialNetsArrayObject==null) {
            socialNetsArrayObject= SocialNet.populateSocialNets(socialNets);
            if(email!=null) {
                socialNetsArrayObject.add(0,getSocialNetEmail());
            }
            if(url!=null && url.trim().length()>0) {
                socialNetsArrayObject.add(0,getSocialNetUrl());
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
     * Collects five URLs: two logo sizes, then three banner sizes. Any missing size is added as
     * null.
     */
    public ArrayList<String> getUrlsDownloables() {

        ArrayList<String> photos= new ArrayList<String>();
        Photo photoObj =  this.getPhotoObject();
        photos.add(photoObj.detailMedium);
        photos.add(photoObj.listUncropped);

        Photo photoObj2 =  this.getBannerObject();
        photos.add(photoObj2.detailMedium);
        photos.add(photoObj2.detailCarousel);
        photos.add(photoObj2.listUncropped);

        return photos;
    }

    @Override
    public void setSearchField() {
        _search= Tools.createSearchField(name,description);
    }

    /**
     * mapDocument holds one JSON object, so the list has at most one id. Null or empty text gives
     * Gson a null map and produces an empty list. An object without id adds null to the list.
     */
    public ArrayList<String> getMapsIds() {

        ArrayList<String> mapsIds = new ArrayList<String>();

        Gson gson = new Gson();
        java.util.Map map = gson.fromJson(this.mapDocument,java.util.Map.class);
        if(map!=null) {
            mapsIds.add((String)((LinkedTreeMap)map).get("id"));

        }
        return mapsIds;
    }
}
