package com.valreren.app.parser.gson;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson target for a page of comment images; field names are the JSON keys.
 */
public class CommentsImageParser {

   public ArrayList<Image> content;
   public Metadata metadata;

   public class Image {
      public String id;
      public String body;
      /**
       * Seconds.
       */
      public long created_at;
      public Photo image;

      public class Photo {
         public String real;
         public String list;
      }
   }

   public class Metadata {
      public Integer total_count;
      @SerializedName("Links")
      public Links links;

      public class Links {
         public String next;
      }
   }

}
