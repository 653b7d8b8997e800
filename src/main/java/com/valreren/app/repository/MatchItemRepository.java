/*
 * Fetches match items by id, refines them with optional filters, and returns them ordered by
 * position.
 */
package com.valreren.app.repository;

import com.valreren.app.filter.Filter;
import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.MatchItem;
import com.valreren.app.utils.Tools;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MatchItemRepository extends BaseRepository {

    public MatchItemRepository(DatabaseHelper db) {
        super(db, MatchItem.class);
    }

    /**
     * Unlike BaseRepository.findByIds, this takes no event id and matches only on the id list.
     * Each filter then adds to the Where, and a null filters map skips that step.
     */
    public List findByIds(ArrayList<String> documentsId, HashMap<String, Filter> filters) {
        List listDocuments = null;
        try {
            QueryBuilder queryBuilder = dao.queryBuilder();
            Where where = queryBuilder.where().in(KEY_ID, documentsId);

            if(filters!=null) {
                for (Map.Entry<String, Filter> filterEntry : filters.entrySet()) {
                    Filter filter = filterEntry.getValue();
                    filter.applyFilter(where);
                }
            }

            // Ordering can be set before setWhere because both only change the builder until
            // prepare. Results come back sorted by position ascending.
            queryBuilder.orderBy("position", true);
            queryBuilder.setWhere(where);
            listDocuments = dao.query(queryBuilder.prepare());

        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }
        return listDocuments;
    }
}
