/*
 * Prepares agenda items for display and export in the current event's time zone. Items are grouped
 * into one flat list of day headers, hour headers and items. The grouping uses sortable date keys
 * computed on a single static calendar, which getGregorianCalendar switches to the event zone on
 * every call. It also formats start–end ranges, opens the device calendar editor for one item, and
 * reads an event's favourite agenda items, matched by the type string "agenda_item".
 */
package com.valreren.app.manager;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.CalendarContract;

import com.valreren.app.adapter.header.AgendaDayHeader;
import com.valreren.app.adapter.header.AgendaHourHeader;
import com.valreren.app.filter.Filter;
import com.valreren.app.helper.DateHelper;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Favourite;
import com.valreren.app.repository.AgendaRepository;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

public class AgendaItemManager extends BaseManager {

    /**
     * Taken from the shared context at construction and used only by isFavourite.
     */
    FavouriteManager favouriteManager;
    /**
     * Static, so one calendar instance is shared by every AgendaItemManager; defaultTimezone is
     * captured once, when that calendar is first created.
     */
    private static GregorianCalendar gregorianCalendar;
    private static TimeZone defaultTimezone;

    public AgendaItemManager(Context context) {
        super(context);
        this.favouriteManager = valrerenContext.getFavouriteManager();
    }

    /**
     * Joins the item's start and end times, e.g. "09:00 - 10:30", and tells DateHelper whether the
     * current event defines a time zone.
     */
    public String getHoursRange(AgendaItem agendaItem) {
        AppEvent appEvent = valrerenContext.getCurrentAppEvent();
        String range = DateHelper.formatDate(this.context, agendaItem.dateFrom, "kk:mm", appEvent.timezone != null);
        range += " - ";
        range += DateHelper.formatDate(this.context, agendaItem.dateTo, "kk:mm", appEvent.timezone != null);
        return range;
    }

    /**
     * Opens the calendar app's edit screen prefilled with the item's title and its start and end
     * instants. The item is loaded by id, so agenda_id must exist in the repository. The zone sent
     * is the event's zone if one is set, otherwise the device default.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void addToCalendar(Activity activity, String agenda_id) {
        AgendaRepository agendaRepository = valrerenContext.getDatabaseManager().getAgendaRepository();
        AgendaItem agendaItem = agendaRepository.findOneById(agenda_id);
        Calendar cal = Calendar.getInstance();
        cal.setTime(agendaItem.dateFrom);
        if (valrerenContext.getCurrentAppEvent().timezone != null) {
            cal.setTimeZone(TimeZone.getTimeZone(valrerenContext.getCurrentAppEvent().timezone));
        }

        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");
        // The start millis are read before cal is moved to dateTo. getTimeInMillis is an absolute
        // instant, so the zone set above does not change it.
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, cal.getTimeInMillis());
        cal.setTime(agendaItem.dateTo);
        intent.putExtra(CalendarContract.Events.EVENT_TIMEZONE, cal.getTimeZone().getID());
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, cal.getTimeInMillis());

        intent.putExtra(CalendarContract.Events.TITLE, agendaItem.title);
        activity.startActivity(intent);
    }

    /**
     * Collects the item ids of this event's favourites of type "agenda_item", then lets the
     * repository load those items with the given filters applied.
     */
    public ArrayList<AgendaItem> getFromFavourites(String appEventId, HashMap<String, Filter> filters) {
        ArrayList<Favourite> favourites = valrerenContext.getDatabaseManager().getFavouriteRepository().findAllByTypeAndEvent("agenda_item", appEventId);
        ArrayList<String> ids = new ArrayList<String>();

        for (Favourite favourite : favourites) {
            ids.add(favourite.itemId);
        }

        return (ArrayList<AgendaItem>) valrerenContext.getDatabaseManager().getAgendaRepository().findByIds(appEventId, ids, filters);
    }

    /**
     * Returns a mixed list of AgendaDayHeader, AgendaHourHeader and AgendaItem objects, bucketed
     * by start date. The inner key includes minutes, so items starting at 09:00 and 09:30 on the
     * same day get two separate hour headers. Items in one bucket keep their input order.
     */
    public List<?> groupInDays(ArrayList<AgendaItem> agendaItems) {
        List<Object> items = new ArrayList<Object>();
        TreeMap<String, TreeMap<String, ArrayList<AgendaItem>>> groupItems =
                new TreeMap<String, TreeMap<String, ArrayList<AgendaItem>>>();
        for (AgendaItem agendaItem : agendaItems) {
            String day = getDay(agendaItem.dateFrom);
            String hour = getDayHour(agendaItem.dateFrom);
            if (!groupItems.containsKey(day)) {
                groupItems.put(day, new TreeMap<String, ArrayList<AgendaItem>>());
            }
            if (!groupItems.get(day).containsKey(hour)) {
                groupItems.get(day).put(hour, new ArrayList<AgendaItem>());
            }
            groupItems.get(day).get(hour).add(agendaItem);
        }
        // TreeMap iterates in key order, so day and hour headers are sorted by their
        // keys here. Each day header is followed by its hour headers, and each hour header by its
        // items.
        for (Map.Entry<String, TreeMap<String, ArrayList<AgendaItem>>> entryDay : groupItems.entrySet()) {
            String dayKey = entryDay.getKey();
            TreeMap<String, ArrayList<AgendaItem>> dayValue = entryDay.getValue();
            items.add(new AgendaDayHeader(dayKey));
            for (Map.Entry<String, ArrayList<AgendaItem>> entryHour : dayValue.entrySet()) {
                String hourKey = entryHour.getKey();
                ArrayList<AgendaItem> hourValue = entryHour.getValue();
                items.add(new AgendaHourHeader(hourKey));
                for (AgendaItem agendaItem : hourValue) {
                    items.add(agendaItem);
                }
            }
        }
        return items;
    }

    /**
     * Builds a fixed-width key of year, month, day, hour, minute and "00" in the event zone. For
     * example, month index 2, day 5 and 9:07 give the year followed by 0305090700. Zero padding
     * makes string order match time order for four-digit years.
     */
    public String getDayHour(Date date) {
        GregorianCalendar gregorianCalendar = getGregorianCalendar(date);
        return String.format("%s%02d%02d%02d%02d00",
                gregorianCalendar.get(Calendar.YEAR),
                gregorianCalendar.get(Calendar.MONTH) + 1,
                gregorianCalendar.get(Calendar.DATE),
                gregorianCalendar.get(Calendar.HOUR_OF_DAY),
                gregorianCalendar.get(Calendar.MINUTE));
    }

    /**
     * Uses the same scheme cut to year, month and day, so the example above gives the year
     * followed by 0305. Calendar.MONTH is zero-based, hence the +1.
     */
    public String getDay(Date date) {
        GregorianCalendar gregorianCalendar = getGregorianCalendar(date);
        return String.format("%s%02d%02d",
                gregorianCalendar.get(Calendar.YEAR),
                gregorianCalendar.get(Calendar.MONTH) + 1,
                gregorianCalendar.get(Calendar.DATE));
    }

    // Reuses one shared calendar, reset to the device time zone and then switched to the event's one if set
    public GregorianCalendar getGregorianCalendar(Date date) {
        if (gregorianCalendar == null) {
            gregorianCalendar = new GregorianCalendar();
            defaultTimezone = gregorianCalendar.getTimeZone();
        }
        // Resetting to the device zone first means a zone left by an earlier call never carries
        // over when the current event has no zone.
        gregorianCalendar.setTimeZone(defaultTimezone);
        gregorianCalendar.setTime(date);
        AppEvent appEvent = valrerenContext.getCurrentAppEvent();
        if (appEvent.timezone != null) {
            gregorianCalendar.setTimeZone(TimeZone.getTimeZone(appEvent.timezone));
        }
        // The same object is returned on every call, so callers must read its fields before the
        // next call changes it.
        return gregorianCalendar;
    }

    /**
     * Uses the same "agenda_item" type string as getFromFavourites; the two must match for
     * favourites to be found.
     */
    public boolean isFavourite(AgendaItem agendaItem) {
        return favouriteManager.isFavourite("agenda_item", agendaItem.id);
    }
}
