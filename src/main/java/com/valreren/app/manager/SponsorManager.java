/*
 * Resolves the sponsors a user has marked as favourite for one event. It reads the favourite
 * records of type "sponsor" for that event and collects their item ids, then queries the sponsor
 * repository with those ids and the caller's filters.
 */
package com.valreren.app.manager;

import android.content.Context;

import com.valreren.app.filter.Filter;
import com.valreren.app.model.Favourite;
import com.valreren.app.model.Sponsor;

import java.util.ArrayList;
import java.util.HashMap;

public class SponsorManager extends BaseManager
{
    public SponsorManager(Context context)
    {
        super(context);
    }

    public ArrayList<Sponsor> getFromFavourites(String appEventId, HashMap<String,Filter> filters)
    {
        ArrayList<Favourite> favourites = this.valrerenContext.getDatabaseManager().getFavouriteRepository().findAllByTypeAndEvent("sponsor", appEventId);
        ArrayList<String> ids = new ArrayList<String>();

        for(Favourite favourite : favourites)
        {
            ids.add(favourite.itemId);
        }

        return (ArrayList<Sponsor>)this.valrerenContext.getDatabaseManager().getSponsorRepository().findByIds(appEventId, ids, filters);
    }
}
