/*
 * Queries the rows that link attendees to events. It finds one link, deletes an event's links
 * outside a kept set of attendee ids, and builds a filtered, sorted Android cursor over an event's
 * links. It also collects the tags of an event's attendees by joining tables owned by other
 * repositories, which it reaches through the app context singleton. Errors are logged and end in a
 * null result.
 */
package com.valreren.app.repository;

import android.database.Cursor;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.filter.Filter;
import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.AttendeeEvent;
import com.valreren.app.utils.Tools;
import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttendeeEventRepository extends BaseRepository {

   public AttendeeEventRepository(DatabaseHelper db) {
      super(db, AttendeeEvent.class);
   }

   /**
    * Matches both the event id and the attendee id and asks for at most one row. Returns that row,
    * or null when there is none or the query fails.
    */
   public AttendeeEvent findByAttendeeAndAppEvent(AppEvent appEvent,
         String attendeeId) {
      AttendeeEvent result = null;
      try {
         QueryBuilder<AttendeeEvent, String> qb = dao.queryBuilder();
         qb.setWhere(qb.where().eq("appEventId", appEvent.id)
               .and().eq("attendeeId", attendeeId));
         qb.limit(1L);

         List results = dao.query(qb.prepare());
         result = results.size() > 0 ? (AttendeeEvent) results.get(0): null;
      } catch (SQLException e) {
         e.printStackTrace();
         Tools.logErrorMessage(e.getMessage());
      }

      return result;
   }
   
   /**
    * Deletes the event's rows whose attendeeId is not in attendeesIdToRemove, so the listed ids
    * are the ones kept. With ids a and b listed, a row for c is deleted and the rows for a and b
    * remain. Returns the deleted count, or null on failure.
    */
   public Integer deleteByAppEventAndAttendee(AppEvent appEvent, ArrayList<String> attendeesIdToRemove) {
      Integer response = null;
      try {
         DeleteBuilder<AttendeeEvent, String> qb = dao.deleteBuilder();
         qb.setWhere(qb.where().eq("appEventId", appEvent.id)
               .and().notIn("attendeeId", attendeesIdToRemove));
         int rowsDeleted = dao.delete(qb.prepare());
         Tools.logMessage(String.format("borrados %s attendeeEvents", rowsDeleted));
         response = rowsDeleted;
      } catch (SQLException e) {
         e.printStackTrace();
         Tools.logErrorMessage(e.getMessage());
      }

      return response;
   }

   public Cursor getAllByFilterCursor(String appEventId,
         HashMap<String, Filter> filters, Boolean showbyCompany) {
      Cursor cursor = null;
      try {
         QueryBuilder<AttendeeEvent, String> queryBuilder;
         queryBuilder = this.dao.queryBuilder();
         // The event condition comes first, and each filter then receives both the builder and
         // this where clause, so a filter can extend the condition or the query itself.
         Where<AttendeeEvent, String> where = queryBuilder.where().eq(
               "appEventId", appEventId);

         if (filters != null) {
            for (Map.Entry<String, Filter> filter : filters.entrySet()) {
               Filter currentFilter = filter.getValue();
               currentFilter.applyFilter(queryBuilder, where);
            }
         }

         queryBuilder.setWhere(where);
         // Sorting by company first groups rows per company, with rows ordered case-insensitively
         // by the _search column inside each group.
         if (showbyCompany) {
            queryBuilder.orderByRaw("company, _search COLLATE NOCASE");
         } else {
            queryBuilder.orderByRaw("_search COLLATE NOCASE");
         }
         Tools.logErrorMessage(queryBuilder.prepareStatementString());
         CloseableIterator<?> it = this.dao.iterator(queryBuilder
               .prepare());
         // The ORMLite iterator is unwrapped to its Android results to hand back the raw cursor,
         // which stays open for the caller. A SQLException leaves the result null.
         AndroidDatabaseResults results = (AndroidDatabaseResults) it.getRawResults();
         cursor = results.getRawCursor();
      } catch (SQLException e) {
         Tools.logErrorMessage(e.getMessage());
      }
      return cursor;
   }
   
   public List<?> getAllTagsForFilter(AppEvent currentAppEvent) {
      List result = null;
      try {
         QueryBuilder tagAttendeeQueryBuilder = ValrerenContext.getInstance().getDatabaseManager().getTagAttendeeRepository().getDao().queryBuilder();
         QueryBuilder tagQueryBuilder = ValrerenContext.getInstance().getDatabaseManager().getTagRepository().getDao().queryBuilder();
         QueryBuilder attendeeQueryBuilder = ValrerenContext.getInstance().getDatabaseManager().getAttendeeRepository().getDao().queryBuilder();
         QueryBuilder<AttendeeEvent, String> attendeeEventQueryBuilder = dao.queryBuilder();

         attendeeEventQueryBuilder.where().eq("appEventId", currentAppEvent.id);
         attendeeQueryBuilder.leftJoin(attendeeEventQueryBuilder);
         tagAttendeeQueryBuilder.leftJoin(attendeeQueryBuilder);
         // The joins run from tag to tag-attendee to attendee to attendee-event, and the innermost
         // builder limits the attendee-event side to the current event.
         tagQueryBuilder.leftJoin(tagAttendeeQueryBuilder);
         
         // Distinct on name, _id and appEventId keeps one row per tag even when many attendees
         // carry it.
         tagQueryBuilder.distinct().selectColumns("name", "_id", "appEventId");
         tagQueryBuilder.where().eq("appEventId", currentAppEvent.id);
         
         // Runs through the tag dao, so the rows come back as tags.
         result = tagQueryBuilder.query();
      } catch (SQLException e) {
         e.printStackTrace();
      }
      return result;
   }
   
}
