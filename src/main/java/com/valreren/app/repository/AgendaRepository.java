/*
 * Reads agenda items for an event from the local database through the dao that the base repository
 * sets up for AgendaItem. Speaker and map lookups search stored JSON text columns with a LIKE
 * pattern on the linked id. The voting track lookup loads every item of the event and scans them
 * in memory. Query failures are printed and turn into a null result.
 */
package com.valreren.app.repository;

import com.valreren.app.filter.Filter;
import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.Map;
import com.valreren.app.model.Speaker;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AgendaRepository extends BaseRepository {

   public static final String KEY_TITLE = "title";
   private static final String KEY_DATE_FROM = "dateFrom";
   private static final String KEY_DATE_TO = "dateTo";
   			
   public AgendaRepository(DatabaseHelper db) {
      super(db, AgendaItem.class);
   }
   
   @Override
   public AgendaItem findOneById(String id) {
      return (AgendaItem) super.findOneById(id);
   }

   @Override
   public List<AgendaItem> getAll(String appEventId) {
      return (List<AgendaItem>) super.getAll(appEventId);
   }
   
   /**
    * Returns the event's items whose session text contains the speaker's id, or null if the query
    * fails; for speaker id 12 the pattern is %"id":"12"%.
    */
   public List findBySpeaker(Speaker speaker, String appEventId) {
      List agendaItems = null;
      try {
         QueryBuilder<AgendaItem, String> qb = dao.queryBuilder();
         // Matched with its "id" key and quotes in the stored session JSON, so a longer id that
         // contains this one does not match.
         qb.setWhere(qb.where().like("session", new SelectArg("%\"id\":\"" + speaker.id + "\"%"))
               .and().eq("appEventId", appEventId));

         agendaItems = dao.query(qb.prepare());
      } catch (SQLException e) {
         e.printStackTrace();
      }
      return agendaItems;
   }

   public List findByMap(Map map, String appEventId) {
      List agendaItems = null;
      try {
         QueryBuilder<AgendaItem, String> qb = dao.queryBuilder();
         // Same matching as findBySpeaker, applied to the map document field.
         qb.setWhere(qb.where().like("mapDocument", new SelectArg("%\"id\":\"" + map.id + "\"%"))
               .and().eq("appEventId", appEventId));

         agendaItems = dao.query(qb.prepare());
      } catch (SQLException e) {
         e.printStackTrace();
      }
      return agendaItems;
   }

   @Override
   public ArrayList<AgendaItem> getAllByFilter(String appEventId,
         HashMap<String, Filter> filters) {
      return (ArrayList<AgendaItem>) super.getAllByFilter(appEventId, filters);
   }

   /**
    * Returns the first item in getAll order whose voting track id equals votingTrackId, or null
    * when none does. Items without a voting track, or with a null track id, are skipped, so a null
    * votingTrackId never matches.
    */
   public AgendaItem findAgendaItemByVotingTrack(String appEventId,
         String votingTrackId) {
      AgendaItem aux = null;
      ArrayList<AgendaItem> agendaItems = (ArrayList<AgendaItem>) getAll(appEventId);

      for (AgendaItem currentItem : agendaItems) {
         if ((currentItem.getVotingTrack() != null) && (currentItem.getVotingTrack().getId() != null)){
            if (currentItem.getVotingTrack().getId().equals(votingTrackId)){
               aux = currentItem;
               break;
            }
         }
      }
      return aux;
   }

}
