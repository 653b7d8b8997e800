/*
 * Keeps attendees and their link to an event in step with incoming data. createAttendee inserts or
 * updates the attendee row, then adds an AttendeeEvent link only when none exists for that event.
 * deleteAttendeeEvents drops links by event and id list, and findLastUpdatedAtDate reads the
 * updatedAt of the attendee the repository returns for an event. getFromFavourites turns the
 * favourites stored under type "attendee" into attendee records and passes the filters through.
 */
package com.valreren.app.manager;

import android.content.Context;

import com.valreren.app.filter.Filter;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.AttendeeEvent;
import com.valreren.app.model.Favourite;
import com.valreren.app.repository.AttendeeEventRepository;
import com.valreren.app.repository.AttendeeRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class AttendeeManager extends BaseManager {

	AttendeeEventRepository attendeeEventRepository;
	AttendeeRepository attendeeRepository;

	public AttendeeManager(Context context,
			AttendeeRepository attendeeRepository,
			AttendeeEventRepository attendeeEventRepository) {
		super(context);
		this.attendeeEventRepository = attendeeEventRepository;
		this.attendeeRepository = attendeeRepository;
	}

	/**
	 * Works as an upsert keyed on attendee.id. Calling it twice for the same attendee and event
	 * rewrites the row but still leaves a single AttendeeEvent link.
	 */
	public void createAttendee(AppEvent event, Attendee attendee) {

		// Vemos si el asistente existe en la BD.
		// Si no existe insertamos el registro
		Attendee attendeeExistent = (Attendee) attendeeRepository
				.findOneById(attendee.id);
		if (attendeeExistent == null) {
			attendeeRepository.create(attendee);
		} else {
			// The update writes the incoming attendee's values. The row found above only decides
			// between create and update.
			attendeeExistent = attendee;
			attendeeRepository.update(attendeeExistent);
		}

		// Vemos si ya tenemos una insercion de AttendeeEvent para este attendee
		AttendeeEvent attendeeEventExistent = attendeeEventRepository
				.findByAttendeeAndAppEvent(event, attendee.id);
		// An existing link is left unchanged, so repeated syncs of the same attendee and event
		// never add a second one.
		if (attendeeEventExistent == null) {
			AttendeeEvent attendeeEvent = new AttendeeEvent();
			attendeeEvent.populateByEventAndAttendee(event, attendee);
			attendeeEventRepository.create(attendeeEvent);
		}
	}

	public void deleteAttendeeEvents(AppEvent appEvent, ArrayList<String> ids) {
		// Borramos los AttendeeEvent para este attendee que ya no existan
		attendeeEventRepository.deleteByAppEventAndAttendee(appEvent, ids);
	}

	/**
	 * Returns null when the repository finds no attendee for the event.
	 */
	public Date findLastUpdatedAtDate(AppEvent appEvent) {
		Attendee attendee = attendeeRepository.findLastUpdatedAtDate(appEvent.id);
		return attendee == null ? null : attendee.updatedAt;
	}

	public ArrayList<Attendee> getFromFavourites(String appEventId,
			HashMap<String, Filter> filters) {
		ArrayList<Favourite> favourites = valrerenContext.getDatabaseManager()
				.getFavouriteRepository()
				.findAllByTypeAndEvent("attendee", appEventId);
		// ids follows the order of the favourites returned for this event. With no attendee
		// favourites, an empty list is still handed to findByIds.
		ArrayList<String> ids = new ArrayList<String>();
		for (Favourite favourite : favourites) {
			ids.add(favourite.itemId);
		}
		return (ArrayList) valrerenContext.getDatabaseManager()
				.getAttendeeRepository()
				.findByIds(appEventId, ids, filters);
	}
}
