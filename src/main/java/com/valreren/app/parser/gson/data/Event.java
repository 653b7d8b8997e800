package com.valreren.app.parser.gson.data;

import com.google.gson.annotations.SerializedName;

/**
 * Gson target for one event of the info and redeem-code responses; field names are the JSON keys.
 * The dates are seconds and must be present.
 */
public class Event {
   public String id;
   public String name;
   public String description;
   public String app_logo;
   public String web_logo;
   public String web_home_page_text;
   public String timezone;
   public String hashtag;
   public Boolean show_sponsors_ordered_at_home;
   public Boolean needs_introduce_download_code;
   /**
    * The sync and event list responses call this key allows_comments; both spellings are read.
    */
   @SerializedName(value = "allow_comments", alternate = {"allows_comments"})
   public Boolean allow_comments;
   public Integer version;
   public Object photo;
   public Object tags;
   public Number date_from;
   public Number date_to;
}
