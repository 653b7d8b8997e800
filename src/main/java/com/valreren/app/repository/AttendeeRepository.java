/*
 * Reads attendees and joins the attendee-event table so that results can be limited to one event.
 * The constructor opens a second dao for that table, and both queries use it to build the joined
 * side. findByIds restricts results to a given id list and sends search filters to the joined
 * table. findLastUpdatedAtDate picks the attendee updated most recently.
 */
package com.valreren.app.repository;

import com.valreren.app.filter.Filter;
import com.valreren.app.filter.SearchFilter;
import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.AttendeeEvent;
import com.valreren.app.utils.Tools;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttendeeRepository extends BaseRepository {

   /**
    * Dao for the attendee-event table; it stays null if opening it fails in the constructor.
    */
   Dao attendeeEventDao;

   public AttendeeRepository(DatabaseHelper db) {
	   super(db, Attendee.class);
      try {
         attendeeEventDao = db.getDao(AttendeeEvent.class);
      } catch (SQLException e) {
         e.printStackTrace();
      }
   }
   
   /**
    * Returns attendees whose _id is in documentsId, narrowed by the filters, or null when the
    * query fails.
    */
   @Override
   public List findByIds(String appEventId, ArrayList<String> documentsId, HashMap<String, Filter> filters) {
      List result = null;
      try {
         QueryBuilder<Attendee, String> queryBuilder = dao.queryBuilder();         
         Where<Attendee, String> where = queryBuilder.where().in("_id", documentsId);
         if (filters != null){
            for (Map.Entry<String, Filter> filter : filters.entrySet()){
               Filter currentFilter = filter.getValue();
               // A search filter is matched against the _search column of this event's
               // attendee-event rows, joined to the attendees, instead of against attendee
               // columns. A search for "ana" uses the pattern %ana%.
               if (currentFilter instanceof SearchFilter){
                  /* If is SearchFilter, then apply the filter to AttendeeEvent not to Attendee table */
                  String search = currentFilter.getValue();
                  
                  QueryBuilder<AttendeeEvent, String> queryBuilderAttendeeEvent = attendeeEventDao.queryBuilder();
                  Where<AttendeeEvent, String> whereAttendeeEvent = queryBuilderAttendeeEvent.where().eq("appEventId", appEventId)
                        .and().like("_search", '%' + search + '%');           
                  queryBuilderAttendeeEvent.setWhere(whereAttendeeEvent);
                  queryBuilder.leftJoin(queryBuilderAttendeeEvent);
                  
               }else{
                  // Any other filter adds its condition to the attendee where clause.
                  currentFilter.applyFilter(where);
               }               
            }
         }
         
         queryBuilder.setWhere(where);         
         result = dao.query(queryBuilder.prepare());
         
      } catch (SQLException e) {
         Tools.logErrorMessage(e.getMessage());
      }
      return result;
   }
   
   /**
    * Orders attendees by updatedAt descending and keeps one row, joined to the event's
    * attendee-event rows so that only attendees of that event count. Returns null when there are
    * none or the query fails.
    */
   public Attendee findLastUpdatedAtDate(String appEventId) {
      Attendee result = null;
      try {
         QueryBuilder<Attendee, String> qb = dao.queryBuilder();
         qb.orderBy("updatedAt", false);
         qb.limit(1L);
         
         QueryBuilder<AttendeeEvent, String> qbae = attendeeEventDao.queryBuilder();   
         Where<AttendeeEvent, String> where = qbae.where().eq("appEventId", appEventId);
         qbae.setWhere(where);
         
         qb.leftJoin(qbae);
         
         List results = dao.query(qb.prepare());
         result = results.size() > 0 ? (Attendee) results.get(0) : null;
      } catch (SQLException e) {
         e.printStackTrace();
      }
      
      return result;
   }


}
