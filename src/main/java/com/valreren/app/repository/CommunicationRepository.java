/*
 * Communication queries for one event and section: listing a category's items sorted by title, and
 * a free-text search over title and subtitle. The search uses a raw SQL query mapped back to
 * Communication objects through the Dao's raw row mapper.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Communication;
import com.valreren.app.model.Section;
import com.valreren.app.utils.Tools;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class CommunicationRepository extends BaseRepository {
    public CommunicationRepository(DatabaseHelper db) {
        super(db, Communication.class);
    }

    /**
     * Matches the event, the category column and the section column, then sorts by title
     * ascending. The return type is Object, so callers cast it to a List; it is null if the query
     * throws.
     */
    public Object findAllByCategory(String categoryId, Section section, AppEvent appEvent) {
        List listAll = null;
        try {
            QueryBuilder queryBuilder = dao.queryBuilder();

            Where where = queryBuilder.where().eq(APP_EVENT_ID_FIELD, appEvent.id);
            where = where.and();
            where = where.eq("category", categoryId);
            where = where.and();
            where = where.eq("section", section.id);

            queryBuilder.setWhere(where);
            queryBuilder.orderBy("title", true);

            listAll = dao.query(queryBuilder.prepare());

        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }
        return listAll;
    }

    /**
     * The search runs as raw SQL against the Communication table and binds appEventId, section id
     * and the pattern twice as arguments. Results come back as Communication objects; null is
     * returned on failure.
     */
    public List search(String appEventId, Section section, String text) {
        List communications = null;
        try {
            QueryBuilder<Communication, String> queryBuilder = dao.queryBuilder();

            // Values are bound as arguments instead of being concatenated into the SQL
            String query = "select * from Communication"+
                    " where "+
                    APP_EVENT_ID_FIELD+"=?"+
                    " and "+
                    "section=?"+
                    " and ("+
                    "title like ?"+
                    " or + "+
                    "subtitle like ?"+
                    ")";
            // Wrapping the text in % makes the LIKE a contains-match. For example, "gala" matches
            // the title "Spring gala dinner". Any % or _ in the text still acts as a wildcard.
            String likeText = "%"+text+"%";
            GenericRawResults<Communication> objectGenericRawResults = dao.queryRaw(query, dao.getRawRowMapper(),
                    String.valueOf(appEventId), String.valueOf(section.id), likeText, likeText);
            communications =  objectGenericRawResults.getResults();

        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }
        return communications;
    }
}
