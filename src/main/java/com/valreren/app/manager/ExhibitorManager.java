/*
 * Returns the exhibitors the user marked as favourites for an event. It collects the item ids of
 * favourites of type "exhibitor" and hands them, with the filters, to the exhibitor repository.
 */
package com.valreren.app.manager;

import android.content.Context;

import com.valreren.app.filter.Filter;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.Favourite;

import java.util.ArrayList;
import java.util.HashMap;

public class ExhibitorManager extends BaseManager{

	public ExhibitorManager(Context context) {
		super(context);
	}

	public ArrayList<Exhibitor> getFromFavourites(String appEventId, HashMap<String, Filter> filters) {
		ArrayList<Favourite> favourites = valrerenContext.getDatabaseManager()
				.getFavouriteRepository()
				.findAllByTypeAndEvent("exhibitor", appEventId);
		// ids keeps the order the favourite repository returns. An empty favourite list still
		// reaches findByIds as an empty list.
		ArrayList<String> ids = new ArrayList<String>();
		for (Favourite favourite : favourites) {
			ids.add(favourite.itemId);
		}
		return (ArrayList<Exhibitor>) valrerenContext.getDatabaseManager()
				.getExhibitorRepository()
				.findByIds(appEventId, ids, filters);
	}
}
