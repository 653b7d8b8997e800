/*
 * Concrete generic item that turns the JSON getters of BaseGenericItem into Photo, map and list
 * objects. Each getter re-parses itemData and refills the same holder instance, so a returned
 * object changes on the next call.
 */
package com.valreren.app.model;

import java.util.ArrayList;

public class GenericItem extends BaseGenericItem {


    public GenericItem() {
        super();
    }


    protected Photo photoObject = new Photo();
    /**
     * The inner Map of BaseGenericItem. It is created in an instance field initializer, so it is
     * bound to this item.
     */
    protected GenericItem.Map mapObject = new GenericItem.Map();
    protected Photo listPhotoObject = new Photo();
    protected ArrayList<com.valreren.app.model.Document> documents;
    protected ArrayList<com.valreren.app.model.Video> videos;




    public Photo getPhotoObject() {
        photoObject.populate(getPhoto());
        return photoObject;
    }
    public GenericItem.Map getMapObject() {
        mapObject.populate(itemData);
        return mapObject;
    }

    public boolean hasPhotoObject() {
        // Fetches and refills the photo up to three times. True only when real is non-empty.
        return getPhotoObject() != null && getPhotoObject().real != null && !getPhotoObject().real.equals("");
    }

    public boolean hasListPhoto() {
        return getListPhotoObject() != null && getListPhotoObject().real != null && !getListPhotoObject().real.equals("");
    }

    public Photo getListPhotoObject() {
        listPhotoObject.populate(getListPhoto());
        return listPhotoObject;
    }

    public ArrayList<com.valreren.app.model.Video> getVideosArray() {
        videos = new ArrayList<>();
        return getVideos();
    }

    public ArrayList<com.valreren.app.model.Document> getDocumentsArray() {
        documents = new ArrayList<>();
        return getDocuments();
    }

    public ArrayList<String> getUrlsDownloables() {
        ArrayList<String> urls = new ArrayList<>();
        // Only description items yield URLs, the two photo sizes; map items and every other type
        // give an empty list. getTypeInt must succeed, so itemType must be one of the known keys.
        switch (getTypeInt()) {
            case TYPE_GENERIC_DESCRIPTION_INT:
                Photo photo = getPhotoObject();
                urls.add(photo.detailMedium);
                urls.add(photo.listUncropped);
                break;
            case TYPE_GENERIC_ITEM_MAP_INT:
                break;

        }
        return urls;
    }


}
