/*
 * Map repository that casts the base query results to Map and adds a lookup of several maps by id.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Map;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MapRepository extends BaseRepository {

    public MapRepository(DatabaseHelper db) {
        super(db, Map.class);
    }

    @Override
    public List<Map> getAll(String appEventId) {
        return (List<Map>) super.getAll(appEventId);
    }

    @Override
    public Map findOneById(String idMap) {
        return (Map) super.findOneById(idMap);
    }

    /**
     * Selects maps whose "_id" is in mapsIds, with no event condition. On failure it prints the
     * stack trace and returns null.
     */
    public List findByIds(ArrayList<String> mapsIds) {
        List mapsFixtures = null;
        try {
            QueryBuilder queryBuilder = dao.queryBuilder();
            Where where = queryBuilder.where().in(KEY_ID, mapsIds);
            queryBuilder.setWhere(where);
            mapsFixtures = dao.query(queryBuilder.prepare());

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return mapsFixtures;
    }
}
