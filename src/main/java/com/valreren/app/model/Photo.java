/*
 * Holds the URLs of one image in eight sizes and fills them from JSON text. populate first reads
 * the text with org.json, which requires every size key to be present. If any key is missing, it
 * falls back to Gson mapping into the snake_case Photo class of AttendeeListParser, where missing
 * keys simply become null. The same instance can be populated again, overwriting earlier values.
 */
package com.valreren.app.model;

import com.valreren.app.parser.gson.AttendeeListParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Photo implements Serializable {

    /**
     * These strings are the JSON keys for each image size.
     */
    public static final String TYPE_REAL = "real";
    public static final String TYPE_LIST = "list";
    public static final String TYPE_DETAIL_BIG = "detail_big";
    public static final String TYPE_DETAIL_SMALL = "detail_small";
    public static final String TYPE_DETAIL_MEDIUM = "detail_medium";
    public static final String TYPE_DETAIL_CAROUSEL = "detail_carousel";
    public static final String TYPE_DETAIL_MEDIUM_RECT = "detail_medium_rect";
    public static final String TYPE_LIST_UNCROPPED = "list_uncropped";
    public String real;
    public String list;
    public String detailBig;
    public String detailSmall;
    public String detailMedium;
    public String detailMediumRect;
    public String detailCarousel;
    public String listUncropped;

    public Photo() {

    }

    public void populate(String photoJson) {
        try {
            JSONObject jsonarray = new JSONObject(photoJson);
            // All eight keys are checked before any field is assigned, so this path sets either
            // every field or none. isNull is true for a missing key as well as for JSON null. For
            // example, {"real":"a"} fails on "list" and moves on to the Gson path.
            for (String key : new String[] {TYPE_REAL, TYPE_LIST, TYPE_DETAIL_BIG, TYPE_DETAIL_MEDIUM,
                    TYPE_DETAIL_MEDIUM_RECT, TYPE_DETAIL_SMALL, TYPE_DETAIL_CAROUSEL, TYPE_LIST_UNCROPPED}) {
                if (jsonarray.isNull(key)) throw new JSONException(key);
            }
            real= jsonarray.getString(TYPE_REAL);
            list=  jsonarray.getString(TYPE_LIST);
            detailBig=  jsonarray.getString(TYPE_DETAIL_BIG);
            detailMedium=  jsonarray.getString(TYPE_DETAIL_MEDIUM);
            detailMediumRect=  jsonarray.getString(TYPE_DETAIL_MEDIUM_RECT);
            detailSmall=  jsonarray.getString(TYPE_DETAIL_SMALL);
            detailCarousel=  jsonarray.getString(TYPE_DETAIL_CAROUSEL);
            listUncropped=  jsonarray.getString(TYPE_LIST_UNCROPPED);

            // Returning here skips the Gson fallback once all sizes have been read.
            return;
        } catch (JSONException e) {
        }

        // Fall back to the Gson photo model when the JSON lacks the expected keys
        Gson gson = new Gson();
        try {
            AttendeeListParser.Attendee.Photo photoObject = gson.fromJson(photoJson, AttendeeListParser.Attendee.Photo.class);
            this.real=photoObject.real;
            this.list=photoObject.list;
            this.detailBig=photoObject.detail_big;
            this.detailMedium=photoObject.detail_medium;
            this.detailMediumRect=photoObject.detail_medium_rect;
            this.detailSmall=photoObject.detail_small;
            this.detailCarousel=photoObject.detail_carousel;
            this.listUncropped=photoObject.list_uncropped;
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

    }
}
