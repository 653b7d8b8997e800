package com.valreren.app.parser.gson.data;

/**
 * Gson target for one item of the app config match_items; updated_at is in seconds.
 */
public class MatchItem {
   public String id;
   public String name;
   public Integer position;
   public Number updated_at;
}
