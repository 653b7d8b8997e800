/*
 * Manages the user's favourites. isFavourite and toggleFavourite read and flip one favourite row,
 * and toggleFavourite logs each add or delete through FlurryTools with the item's title.
 * isAgendaItemOverlap tests a session against the favourite agenda items. Favourites are keyed by
 * a type string ("speaker", "exhibitor", "agenda_item", "attendee", "sponsor"), an item id and an
 * event id. Every public method dereferences valrerenContext.getCurrentAppEvent(), so a current
 * event must be set before calling them.
 */
package com.valreren.app.manager;

import android.content.Context;

import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.Favourite;
import com.valreren.app.model.Speaker;
import com.valreren.app.model.Sponsor;
import com.valreren.app.repository.FavouriteRepository;
import com.valreren.app.utils.FlurryTools;

import java.util.ArrayList;

public class FavouriteManager extends BaseManager {

	FavouriteRepository favouriteRepository;

	public FavouriteManager(Context context) {
		super(context);
		// Fetched once at construction, so this holds whichever instance the DatabaseManager had
		// cached at that moment.
		favouriteRepository = valrerenContext.getDatabaseManager().getFavouriteRepository();
	}

	public boolean isFavourite(String type, String id) {
		return favouriteRepository.isFavourite(type, id, valrerenContext.getCurrentAppEvent().id);
	}

	/**
	 * The existence check uses the current event's id, while a new row is stored under appEventId.
	 * A later toggle finds that new favourite again only when appEventId equals the current
	 * event's id.
	 */
	public void toggleFavourite(String id, String type, String appEventId) {
		// Se fija si existe ese favorito y lo borra ó o crea segun lo que
		// corresponda
		Favourite favourite = favouriteRepository.findOneByTypeAndItem(type, id, valrerenContext.getCurrentAppEvent().id);
		AppEvent event = valrerenContext.getCurrentAppEvent();
		// The analytics record carries item id, type, title and event id. A delete is logged
		// before the row is removed; an add is logged after the row is created.
		if (favourite != null) {
			// Si ya existe borra
			FlurryTools.logEvent("delete Favourite",
					FlurryTools.getParams(
							favourite.itemId,
							favourite.type,
							getFavouriteTitle(favourite),
							event != null ? event.id : null));
			favouriteRepository.delete(favourite);
		} else {
			// Sino lo crea
			Favourite favourite1 = new Favourite();
			favourite1.itemId = id;
			favourite1.type = type;
			favourite1.appEventId = appEventId;
			favouriteRepository.create(favourite1);
			FlurryTools.logEvent("add Favourite",
					FlurryTools.getParams(
							favourite1.itemId,
							favourite1.type,
							getFavouriteTitle(favourite1),
							event != null ? event.id : null));
		}
	}

	/**
	 * Chooses the field by type: title for speaker, agenda_item and attendee, and name for
	 * exhibitor and sponsor. The item is looked up by favourite.itemId in the matching repository,
	 * and any other type returns null.
	 */
	private String getFavouriteTitle(Favourite favourite) {
		String title = null;
		// Gets the favourite's title for analytics
		if (favourite.type.equals("speaker")) {
			Speaker speaker = valrerenContext.getDatabaseManager().getSpeakerRepository().findOneById(favourite.itemId);
			title = speaker.title;
		} else if(favourite.type.equals("exhibitor")) {
			Exhibitor exhibitor = valrerenContext.getDatabaseManager().getExhibitorRepository().findOneById(favourite.itemId);
			title = exhibitor.name;
		} else if(favourite.type.equals("agenda_item")) {
			AgendaItem agendaItem = valrerenContext.getDatabaseManager().getAgendaRepository().findOneById(favourite.itemId);
			title = agendaItem.title;
		} else if(favourite.type.equals("attendee")) {
			Attendee attendee = (Attendee) valrerenContext.getDatabaseManager().getAttendeeRepository().findOneById(favourite.itemId);
			title = attendee.title;
		} else if(favourite.type.equals("sponsor")) {
			Sponsor sponsor = valrerenContext.getDatabaseManager().getSponsorRepository().findOneById(favourite.itemId);
			title = sponsor.name;
		}
		return title;
	}

	/**
	 * Loads the agenda item by id and delegates to the overload below.
	 */
	public boolean isAgendaItemOverlap(String agendaItemId) {
		return isAgendaItemOverlap(valrerenContext.getDatabaseManager().getAgendaRepository().findOneById(agendaItemId));
	}

	/**
	 * Compares the given item against every agenda item favourited in the current event, reloaded
	 * by id with null filters.
	 */
	public boolean isAgendaItemOverlap(AgendaItem agendaItem) {
		ArrayList<Favourite> list = favouriteRepository.findAllByTypeAndEvent("agenda_item", valrerenContext.getCurrentAppEvent().id);
		ArrayList<String> ids = new ArrayList<String>();
		for (Favourite favourite : list) {
			ids.add(favourite.itemId);
		}
		ArrayList<AgendaItem> agendaitems = (ArrayList<AgendaItem>) valrerenContext.getDatabaseManager().getAgendaRepository()
				.findByIds(valrerenContext.getCurrentAppEvent().id, ids, null);
		for (AgendaItem item : agendaitems) {
			// Strict comparisons make the intervals half-open. For a favourite at 10:00–11:00 and
			// a candidate at 11:00–12:00, 10<12 is true but 11>11 is false, so sessions that only
			// touch do not overlap. The list is not filtered by id, so a candidate that is already
			// a favourite matches itself when its end is after its start.
			if (item.dateFrom.getTime() < agendaItem.dateTo.getTime()
					&& item.dateTo.getTime() > agendaItem.dateFrom
							.getTime()) {
				return true;
			}
		}
		return false;

	}

}
