/*
 * Models a configurable event item whose type-specific payload is packed into one JSON column.
 * parseFromLinkedTreeMap copies the common fields from a parsed server map, then switches on
 * itemType to fill one private holder class and serializes it with Gson into itemData. The getters
 * go the other way: getMap re-parses itemData on every call and each getter reads one key. Those
 * keys follow the holder's Java field names (listPhoto, socialNets), not the server's. The inner
 * Map, Document and Video shadow java.util.Map and the model classes, hence the fully qualified
 * names below.
 */
package com.valreren.app.model;

import com.valreren.app.model.base.BaseDocument;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.parser.BaseParser;
import com.valreren.app.utils.Tools;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.HashMap;

@DatabaseTable
public abstract class BaseGenericItem extends BaseDocument implements IdInterface, SearchableInterface {

    public final static String TYPE_GENERIC_DESCRIPTION = "generic_item_description";
    public final static int TYPE_GENERIC_DESCRIPTION_INT = 0;
    public final static String TYPE_GENERIC_DOCUMENT = "generic_item_document";
    public final static int TYPE_GENERIC_DOCUMENT_INT = 1;
    public final static String TYPE_GENERIC_VIDEO = "generic_item_video";
    public final static int TYPE_GENERIC_VIDEO_INT = 2;
    public final static String TYPE_GENERIC_LINK = "generic_item_link";
    public final static int TYPE_GENERIC_LINK_INT = 3;

    public final static String TYPE_GENERIC_ITEM_MAP = "generic_item_map";
    public final static int TYPE_GENERIC_ITEM_MAP_INT = 4;

   /**
    * Maps the server's item_type string to the int codes used in the switches. getTypeInt needs
    * itemType to be one of these five keys, since get otherwise returns null and unboxing it
    * throws NullPointerException.
    */
   public static HashMap<String, Integer> typeMapInt = new HashMap<String, Integer>() {{
       put(TYPE_GENERIC_DESCRIPTION, TYPE_GENERIC_DESCRIPTION_INT);
       put(TYPE_GENERIC_DOCUMENT, TYPE_GENERIC_DOCUMENT_INT);
       put(TYPE_GENERIC_VIDEO, TYPE_GENERIC_VIDEO_INT);
       put(TYPE_GENERIC_LINK, TYPE_GENERIC_LINK_INT);
       put(TYPE_GENERIC_ITEM_MAP, TYPE_GENERIC_ITEM_MAP_INT);
    }};

    @DatabaseField(columnName = "_id")
    public String   id;
    @DatabaseField
    public Integer  position;
    @DatabaseField
    public String   title;
    @DatabaseField
    public String   appEventId;
    @DatabaseField
    public String   itemType;
    @DatabaseField
    public String   itemData;
    @DatabaseField
    public String   address;
    @DatabaseField
    public String   tags;
    @DatabaseField
    public String   _search;


    @Override
    protected String getTags() {
        return tags;
    }

    /**
     * Filled on the first getSocialNetsObject call and never cleared, so it keeps the nets from
     * the itemData present at that moment.
     */
    protected ArrayList<SocialNet> socialNetsArrayObject;

    public BaseGenericItem()
    {
    }


    /**
     * Shared by saveItemData and the getters for both directions of the itemData JSON.
     */
    Gson gson = new Gson();

    /**
     * Requires a non-null appEvent, whose id is copied. itemType must be assigned before
     * saveItemData runs, because that call switches on it.
     */
    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> genericItem, AppEvent appEvent)
    {
        id = (String) BaseParser.getValue(genericItem, "id") ;
        title = (String) BaseParser.getValue(genericItem, "title") ;
        itemType = (String) BaseParser.getValue(genericItem, "item_type") ;
        position = BaseParser.getIntValue(genericItem, "position") ;
        address = (String) BaseParser.getValue(genericItem,"address");


        saveItemData(genericItem);

        tags = BaseParser.getValueJson(genericItem, "tags");



        appEventId = appEvent.id;
    }

    /**
     * Only the keys of the chosen type are copied. An unknown or null itemType fails containsKey,
     * so the switch is skipped and itemData is left as it was. Gson writes the holder's fields
     * under their Java names and by default drops null fields, so an absent photo leaves no key at
     * all.
     */
    private void saveItemData(LinkedTreeMap<String, Object> genericItem) {
        if (typeMapInt.containsKey(itemType))
        {
            switch (typeMapInt.get(itemType))
            {
                case TYPE_GENERIC_DESCRIPTION_INT:
                    Description description = new Description();
                    description.photo = (Object) BaseParser.getValue(genericItem, "photo");
                    description.listPhoto = (Object) BaseParser.getValue(genericItem, "list_photo");
                    description.description = (Object) BaseParser.getValue(genericItem, "description");
                    description.round_photo = (Boolean) BaseParser.getBoolean(genericItem, "round_photo");
                    // Stored as JSON text inside the JSON and later handed to
                    // SocialNet.populateSocialNets.
                    description.socialNets = (String) BaseParser.getValueJson(genericItem, "social_nets");
                    itemData = gson.toJson(description);
                    break;
                case TYPE_GENERIC_DOCUMENT_INT:
                    Document document = new Document();
                    document.files = (Object) BaseParser.getValue(genericItem, "files");
                    document.listPhoto = (Object) BaseParser.getValue(genericItem, "list_photo");
                    itemData = gson.toJson(document);
                    break;
                case TYPE_GENERIC_VIDEO_INT:
                    Video video = new Video();
                    video.videos = (Object) BaseParser.getValue(genericItem, "videos");
                    video.listPhoto = (Object) BaseParser.getValue(genericItem, "list_photo");
                    itemData = gson.toJson(video);
                    break;
                case TYPE_GENERIC_LINK_INT:
                    Link link = new Link();
                    link.url = (String) BaseParser.getValue(genericItem, "url");
                    link.listPhoto = (Object) BaseParser.getValue(genericItem, "list_photo");
                    itemData = gson.toJson(link);
                    break;

                case TYPE_GENERIC_ITEM_MAP_INT:
                    Map map = new Map();
                    map.description = (String) BaseParser.getValue(genericItem, "description");
                    map.latitude = (Double) BaseParser.getValue(genericItem, "latitude");
                    map.longitude = (Double) BaseParser.getValue(genericItem, "longitude");
                    map.listPhoto = (Object) BaseParser.getValue(genericItem, "list_photo");
                    itemData = gson.toJson(map);
                    break;

            }
        }
    }


    /**
     * Public so GenericItem can expose it. As an inner class, each instance is tied to an item.
     */
    public class Map {
        public String description;
        public Double latitude;
        public Double longitude;
        public Object listPhoto;

        /**
         * Parses a fresh copy from the JSON and copies its four fields over, so this same instance
         * is refreshed in place.
         */
        public void populate(String itemData) {
            Gson gson = new Gson();
            Map map = gson.fromJson(itemData, Map.class);
            description = map.description;
            latitude = map.latitude;
            longitude = map.longitude;
            listPhoto = map.listPhoto;
        }

        /**
         * Both coordinates must be present. A map item saved without latitude has no such key in
         * itemData, so latitude stays null and this returns false.
         */
        public boolean hasLocation() {
        return latitude != null && longitude != null;
    }
    }


    private class Description {

        public Object photo;
        public Object listPhoto;
        public Object description;
        public Boolean round_photo;
        public String socialNets;



    }

    private class Document {

        public Object files;
        public Object listPhoto;


    }

    private class Video {

        public Object videos;
        public Object listPhoto;

    }

    private class Link {

        public String url;
        public Object listPhoto;

    }

    public int getTypeInt() {
        return typeMapInt.get(itemType);
    }

    public String getDescription() {
        return (String) getMap().get("description");
    }

    /**
     * Parses itemData anew on each call. Gson yields LinkedTreeMap values, with JSON numbers as
     * Double and arrays as ArrayList, which the casts in getVideos and getDocuments rely on. A
     * null itemData gives a null map.
     */
    private java.util.Map getMap() {
        return gson.fromJson(itemData, java.util.Map.class);
    }

    /**
     * Re-serializes the photo value to JSON text for Photo.populate. With no photo key, Gson
     * writes the text null rather than returning null.
     */
    public String getPhoto() {
        java.util.Map map = getMap();
        String photo = gson.toJson(map.get("photo"));
        return photo;
    }

    /**
     * A missing round_photo key counts as false.
     */
    public boolean isRoundPhoto() {
        Object round = getMap().get("round_photo");
        return  round != null ? (boolean)round : false;
    }


    /**
     * Reads listPhoto, the holder's field name, not the server key list_photo.
     */
    public String getListPhoto() {
        java.util.Map map = getMap();
        return gson.toJson(map.get("listPhoto"));
    }

    public String getUrl() {
        return (String) getMap().get("url");
    }

    /**
     * Meant for video items: the videos value must be a JSON array of objects, or the loop
     * dereferences null. Each element goes through Video.parseFromLinkedTreeMap with a null event.
     */
    public ArrayList<com.valreren.app.model.Video> getVideos() {
        java.util.Map map = getMap();
        ArrayList<com.valreren.app.model.Video> arrVideos = new ArrayList<>();
        ArrayList<LinkedTreeMap<String, Object>> mapVideos = (ArrayList<LinkedTreeMap<String, Object>>) map.get("videos");
        for (LinkedTreeMap<String, Object> mapVideo : mapVideos ) {
            com.valreren.app.model.Video video = new com.valreren.app.model.Video();
            video.parseFromLinkedTreeMap(mapVideo, null);
            arrVideos.add(video);
        }
        return arrVideos;
    }

    /**
     * Same pattern for document items, reading files. Document.parseFromLinkedTreeMap accepts the
     * null event and leaves appEventId unset.
     */
    public ArrayList<com.valreren.app.model.Document> getDocuments() {
        java.util.Map map = getMap();
        ArrayList<com.valreren.app.model.Document> arrDocs = new ArrayList<>();
        ArrayList<LinkedTreeMap<String, Object>> mapDocs = (ArrayList<LinkedTreeMap<String, Object>>) map.get("files");
        for (LinkedTreeMap<String, Object> mapDoc : mapDocs ) {
            com.valreren.app.model.Document doc = new com.valreren.app.model.Document();
            doc.parseFromLinkedTreeMap(mapDoc, null);
            arrDocs.add(doc);
        }
        return arrDocs;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * The socialNets key exists only for description items, so for other types null is passed to
     * SocialNet.populateSocialNets.
     */
    public ArrayList<SocialNet> getSocialNetsObject() {
        if (socialNetsArrayObject == null) {
            socialNetsArrayObject = SocialNet.populateSocialNets((String) getMap().get("socialNets"));
        }
        return socialNetsArrayObject;
    }

    public static final String KEY_TITLE = "title";

    /**
     * Only the title feeds the search column.
     */
    @Override
    public void setSearchField() {
        _search = Tools.createSearchField(title);
    }


}
