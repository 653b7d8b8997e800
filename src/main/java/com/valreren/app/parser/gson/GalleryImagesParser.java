/*
 * Holds one page of gallery images from a paged response: the image list, paging metadata with
 * links to other pages, and a status code, all filled by Gson by field name.
 */
package com.valreren.app.parser.gson;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GalleryImagesParser{

   public ArrayList<Image> content;
   public Metadata metadata;
   public Status status;
   
   public class Image {
      public Photo photo;
      public String id;
      public String title;
      
      /**
       * Each field holds one string per rendition key of the same image in the JSON.
       */
      public class Photo {
         public String list_uncropped;
         public String detail_carousel;
         public String real;
         public String detail_big;
         public String detail_medium;
         public String detail_medium_rect;
         public String detail_small;
         public String list;
      }
      
   }

   public class Metadata {
      /**
       * Maps the capitalised "Links" key in the JSON onto this lowercase field, while the other
       * fields match their keys as written.
       */
      @SerializedName("Links")
      public Links links;
      public Integer total_count;
      public Integer per_page;
      public Integer page;
      public Integer page_count;

      public class Links {
         public String self;
         public String last;
         public String next;
      }
   }

   public class Status {
      public int code;
   }

}
