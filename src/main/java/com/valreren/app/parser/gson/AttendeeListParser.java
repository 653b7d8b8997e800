package com.valreren.app.parser.gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson target for the attendee list of an event; field names are the JSON keys read by
 * model.Attendee.parseFromLinkedTreeMap.
 */
public class AttendeeListParser {

   public ArrayList<Attendee> content;

   public static class Attendee {
      public String id;
      public String name;
      public String title;
      public String company;
      public String email;
      public String bio;
      public String url;
      public Photo photo;
      public Object social_nets;
      public Object custom_data;
      public Boolean has_logged;
      public Object match_offer;
      public Object match_search;
      public Boolean can_continue_thread_in_messages;
      public Boolean can_init_private_messages;
      public Boolean can_other_users_init_private_messages;
      /**
       * Seconds.
       */
      public Double updated_at;
      /**
       * Left untyped, so each tag is a LinkedTreeMap with id and name.
       */
      public List tags;

      public long getUpdatedAtMiliseconds() {
         return updated_at == null ? 0L : Math.round(updated_at * 1000);
      }

      public static class Photo {
         public String real;
         public String list;
         public String detail_big;
         public String detail_medium;
         public String detail_medium_rect;
         public String detail_small;
         public String detail_carousel;
         public String list_uncropped;
      }
   }

}
