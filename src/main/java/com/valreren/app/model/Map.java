/*
 * Map location row parsed from a server map and saved by ORMLite, holding coordinates as text, an
 * image as JSON and a category id. Parsing accepts any java.util.Map and a null event. Coordinates
 * go through String.valueOf, so a null value becomes the text null, which hasLocation screens out.
 */
package com.valreren.app.model;

import com.valreren.app.model.base.BaseDocument;
import com.valreren.app.model.base.Categorizable;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.parser.BaseParser;
import com.valreren.app.utils.Tools;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

@DatabaseTable
public class Map extends BaseDocument implements IdInterface, SearchableInterface, Categorizable {

    @DatabaseField(columnName = "_id")
    public String id;
    @DatabaseField
    public String name;
    @DatabaseField
    public String description;
    @DatabaseField
    public String image;
    @DatabaseField
    public String longitude;
    @DatabaseField
    public String latitude;
    @DatabaseField
    public String address;
    @DatabaseField
    public String tags;
    @DatabaseField
    public String categoryId;
    @DatabaseField
    public String appEventId;
    @DatabaseField
    public Integer position;
    @DatabaseField
    public String _search;
    /**
     * Reused and refilled from image on every getImageObject call.
     */
    protected Photo imageObject = new Photo();



    public Map()
    {

    }
    public boolean hasLocation() {
        // Rejects null and the text null in any letter case. Example: when getValue yields null
        // for longitude, parsing stores "null", and this returns false even though latitude is
        // set.
        return latitude != null && longitude != null && !latitude.toLowerCase().equals("null") && !longitude.toLowerCase().equals("null");
    }

    public Photo getImageObject() {
        imageObject.populate(image);
        return imageObject;
    }

    @Override
    protected String getTags() {
        return tags;
    }

    public String getId() {
        return id;
    }

    /**
     * Two entries: the medium detail size and the uncropped list size of the image.
     */
    public ArrayList<String> getUrlsDownloables() {
        ArrayList<String> urls = new ArrayList<>();
        Photo ph = getImageObject();
        urls.add(ph.detailMedium);
        urls.add(ph.listUncropped);
        return urls;

    }


    public static final String KEY_NAME = "name";

    @Override
    public void setSearchField() {
        _search = Tools.createSearchField(name, description);
    }




    public void parseFromLinkedTreeMap(java.util.Map map, AppEvent appEvent)
    {
        id = (String) BaseParser.getValue(map, "id") ;

        name = (String) BaseParser.getValue(map, "name") ;
        description = (String) BaseParser.getValue(map, "description") ;
        image = BaseParser.getValueJson(map, "image");

        // String.valueOf keeps a numeric coordinate as its text, so a Double 41.5 becomes "41.5",
        // and it turns null into "null".
        longitude = String.valueOf(BaseParser.getValue(map, "longitude"));
        latitude = String.valueOf(BaseParser.getValue(map, "latitude"));
        address = (String) BaseParser.getValue(map, "address");
        position = (Integer) BaseParser.getIntValue(map, "position")   ;
        tags = BaseParser.getValueJson(map, "tags");

        // The event is optional; appEventId stays null without it.
        if (appEvent!=null) {
            appEventId = appEvent.id;
        }
        //category
        Object categoryLinkTreeMap =  BaseParser.getValue(map, "category") ;
        if (categoryLinkTreeMap != null) {
            categoryId = (String) BaseParser.getValue(categoryLinkTreeMap, "id");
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
