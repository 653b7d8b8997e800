/*
 * Reads stored app events: all of them, a single row, or whether any row is marked as downloaded.
 * Each query prints a failing SQLException and falls back to a default instead: null for the list
 * and the row, and false for the check.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.AppEvent;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class AppEventRepository extends BaseRepository {

   public AppEventRepository(DatabaseHelper db) {
      super(db, AppEvent.class);
   }

   /**
    * Unlike the event-scoped lookups in other repositories, this returns every row with no filter.
    */
   @Override
   public List<?> getAll() {
      List results = null;
      try {
         results = dao.queryForAll();
      } catch (SQLException e) {
         e.printStackTrace();
      }
      return results;
   }
   
   /**
    * Returns an arbitrary first row, or null when the table is empty.
    */
   @Override
   public Object findOne() {
      AppEvent results = null;
      try {
         QueryBuilder<AppEvent, String> qb = dao.queryBuilder();
         qb.limit(1L);
         results = (AppEvent) dao.queryForFirst(qb.prepare());
      } catch (SQLException e) {
         e.printStackTrace();
      }
      return results;
   }
   
   /**
    * Counts rows with downloaded set to true; a count of 0 gives false, and any positive count
    * such as 3 gives true.
    */
   public boolean hasEventsDownloaded(){
      long eventsDownloaded = 0;
      try {
         QueryBuilder<AppEvent, String> qb = dao.queryBuilder();
         qb.where().eq("downloaded", true);
         
         eventsDownloaded = qb.countOf();
      } catch (SQLException e) {
         e.printStackTrace();
      }
      return (eventsDownloaded > 0);
   }

}
