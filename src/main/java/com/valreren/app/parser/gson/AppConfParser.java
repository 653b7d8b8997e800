/*
 * Holds the app configuration response: a content block of app-wide settings and flags, plus a
 * status with a numeric code, which Gson fills from fields named after the JSON keys.
 */
package com.valreren.app.parser.gson;

import com.valreren.app.parser.gson.data.MatchItem;
import com.google.gson.JsonArray;

import java.util.ArrayList;

public class AppConfParser {

   public Content content;
   public Status status;

   public class Content {
      public String title;
      public String description;
      public String timezone;
      public String icon;
      public String splash;
      public boolean allow_messages;
      public boolean allow_user_registration;
      public boolean has_app_password;
      public boolean matches_enabled;
      public boolean multievent;
      public boolean has_term_of_use;
      public String term_of_use;
      public boolean has_linkedin_integration;
      public boolean registration_needs_email_validation;
      /**
       * Left as a raw JsonArray, so its entries are not mapped to typed fields here.
       */
      public JsonArray attendee_form_fields;
      public boolean show_labels_in_carousel;
      public boolean users_attend_to_event_when_registering;
      public boolean documents_downloadable;
      public boolean private_app;
      /**
       * Gson fills this list with MatchItem objects from the match_items array of the response.
       */
      public ArrayList<MatchItem> match_items;
   }

   public class Status {
      public int code;
   }

}
