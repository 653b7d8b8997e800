/*
 * Limits an ORMLite query to the agenda items the user marked as favourites in the current event.
 * It loads the favourites of type agenda_item for that event, collects their item ids, and keeps
 * only rows whose _id is among those ids.
 */
package com.valreren.app.filter;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.Favourite;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;

public class MyAgendaFilter extends Filter {

    /**
     * The singleton is captured when the filter is created, and the current event is read from it
     * each time applyFilter runs.
     */
    ValrerenContext valrerenContext = ValrerenContext.getInstance();

    @Override
    public String getValue() {
        return null;
    }

    @Override
    public void applyFilter(Where where) throws SQLException {

        ArrayList<Favourite> agendaitemsFavorurites = valrerenContext.getDatabaseManager().getFavouriteRepository().findAllByTypeAndEvent("agenda_item", valrerenContext.getCurrentAppEvent().id);

        ArrayList<String> ids = new ArrayList<String>();

        for(Favourite favourite : agendaitemsFavorurites){
            ids.add(favourite.itemId);
        }

        where.and().in("_id", ids);
    }

    public void applyFilter(QueryBuilder qb, Where where) throws SQLException{

    }

}
