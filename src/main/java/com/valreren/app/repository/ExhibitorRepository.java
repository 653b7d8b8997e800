package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.Map;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

/**
 * Repository for Exhibitor rows, with the results already cast to Exhibitor.
 */
public class ExhibitorRepository extends BaseRepository {

    public ExhibitorRepository(DatabaseHelper db) {
        super(db, Exhibitor.class);
    }

    @Override
    public List<Exhibitor> getAll(String appEventId) {
        return (List<Exhibitor>) super.getAll(appEventId);
    }

    /**
     * mapDocument is matched on the map id under its "id" key, so one id that is contained in
     * another does not match. For example, id 1 does not match 12.
     */
    public List findByMap(Map map, String appEventId) {
        List listExhibitors = null;
        try {
            QueryBuilder queryBuilder = dao.queryBuilder();
            Where where = queryBuilder.where().like("mapDocument", new SelectArg("%\"id\":\""+map.id+"\"%"));
            where = where.and().eq(APP_EVENT_ID_FIELD, appEventId);
            queryBuilder.setWhere(where);
            listExhibitors = dao.query(queryBuilder.prepare());

        } catch (SQLException e) {
            // Unlike most methods here, the error goes to the stack trace rather than to Tools.
            e.printStackTrace();
        }
        return listExhibitors;
    }

    @Override
    public Exhibitor findOneById(String id) {
        return (Exhibitor) super.findOneById(id);
    }
}
