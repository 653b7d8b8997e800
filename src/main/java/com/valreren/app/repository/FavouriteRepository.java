/*
 * Stores and looks up favourites. Each row is keyed by a type, the favourited item's id and the
 * event id. The queries build the same three-part condition: the existence check counts the
 * matches, and the single lookup takes at most one. The list query drops the item id to return all
 * favourites of one type in an event.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Favourite;
import com.valreren.app.utils.Tools;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class FavouriteRepository extends BaseRepository {

    public FavouriteRepository(DatabaseHelper db) {
        super(db, Favourite.class);
    }

    /**
     * Builds type = ? AND itemId = ? AND appEventId = ? and counts the matches instead of loading
     * rows. Any count above 0 means the item is a favourite. Failures are logged and reported as
     * false.
     */
    public boolean isFavourite(String type, String id,String appEventId) {
        boolean isFavourite = false;
        try {
            QueryBuilder queryBuilder = dao.queryBuilder();
            Where where = queryBuilder.where().eq("type", type);
            where = where.and();
            where = where.eq("itemId", id);
            where = where.and();
            where = where.eq("appEventId", appEventId);

            queryBuilder.setWhere(where);
            if (queryBuilder.countOf() > 0){
                isFavourite =true;
            }
        } catch (SQLException e) {
            Tools.logExceptionMessage(e);
        }

        return isFavourite;
    }

    /**
     * Uses the same condition as isFavourite but limits the query to one row and returns that
     * entity. Callers can use it to find the row to delete. Returns null when nothing matches or
     * the query fails.
     */
    public Favourite findOneByTypeAndItem(String type, String id,String appEventId) {
        Favourite favourite = null;

        try {
            QueryBuilder queryBuilder = dao.queryBuilder();
            Where where = queryBuilder.where().eq("type", type);
            where = where.and();
            where = where.eq("itemId", id);
            where = where.and();
            where = where.eq("appEventId", appEventId);

            queryBuilder.setWhere(where);

            queryBuilder.limit((long) 1);
            List favourites = dao.query(queryBuilder.prepare());

            if (favourites.size() > 0) {
                favourite = (Favourite) favourites.get(0);
            }

        } catch (SQLException e) {
            Tools.logExceptionMessage(e);
        }
        return favourite;
    }

    /**
     * Uses only the type and event conditions, so it returns every favourite of that type in the
     * event. Returns null on failure.
     */
    public ArrayList<Favourite> findAllByTypeAndEvent(String type, String appEventId) {
        ArrayList<Favourite> listAll = null;
        try {
            QueryBuilder queryBuilder = dao.queryBuilder();
            Where where = queryBuilder.where().eq("type", type);
            where = where.and();
            where = where.eq("appEventId", appEventId);

            queryBuilder.setWhere(where);

            listAll = (ArrayList<Favourite>) dao.query(queryBuilder.prepare());
        } catch (SQLException e) {
            Tools.logExceptionMessage(e);
        }
        return listAll;
    }

}
