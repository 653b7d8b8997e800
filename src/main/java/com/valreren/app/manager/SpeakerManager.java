/*
 * Returns the favourite speakers of an event. It reads the favourite records of type "speaker" for
 * that event, collects their item ids, and asks the speaker repository for those ids with the
 * given filters applied. An event with no favourites passes an empty id list.
 */
package com.valreren.app.manager;

import android.content.Context;

import com.valreren.app.filter.Filter;
import com.valreren.app.model.Favourite;
import com.valreren.app.model.Speaker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class SpeakerManager extends BaseManager{

	public SpeakerManager(Context context) {
		super(context);
	}

	public ArrayList<Speaker> getFromFavourites(String appEventId, HashMap<String, Filter> filters) {
		ArrayList<Favourite> favourites = valrerenContext.getDatabaseManager().getFavouriteRepository().findAllByTypeAndEvent("speaker", appEventId);
		Iterator<Favourite> iterator = favourites.iterator();
		ArrayList<String> ids = new ArrayList<String>();
		while(iterator.hasNext()) {
			Favourite favourite = iterator.next();
			ids.add(favourite.itemId);
		}
		return (ArrayList) valrerenContext.getDatabaseManager().getSpeakerRepository().findByIds(appEventId, ids, filters);
	}

}
