/*
 * Copies the bundled SQLite database into place, then checks its schema version and its App row.
 * It then writes an event, a tag linked to a speaker and an attendee through DatabaseManager's
 * repositories, and reads each back through a repository query. The attendee search must match
 * across accents and case and return nothing for a name that is not stored.
 */
package com.valreren.app.repository;

import android.database.sqlite.SQLiteDatabase;

import com.valreren.app.AppTestBase;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.SearchFilter;
import com.valreren.app.manager.DatabaseManager;
import com.valreren.app.model.App;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.AttendeeEvent;
import com.valreren.app.model.Tag2;
import com.valreren.app.model.Tag2Speaker;
import com.valreren.app.adapter.TagMenuAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The bundled database opens through DatabaseHelper, and rows stored by the app read back through its queries. */
public class BundledDatabaseTest extends AppTestBase {

    @Test
    public void bundledDatabaseStoresAndQueriesThroughTheRepositories() throws Exception {
        ValrerenApplication application = (ValrerenApplication) RuntimeEnvironment.getApplication();
        // copyDataBase comes first, so that valreren.db exists for the read-only open and the
        // repositories.
        application.copyDataBase();
        DatabaseManager db = ValrerenContext.getInstance().getDatabaseManager();

        SQLiteDatabase sqlite = SQLiteDatabase.openDatabase(application.getDatabasePath("valreren.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // The bundled file must carry schema version 34; opening it read-only checks it without
        // writing.
        assertEquals(34, sqlite.getVersion());
        sqlite.close();
        App app = (App) db.getAppRepository().findOne();
        assertTrue(app.multievent);

        AppEvent event = new AppEvent();
        event.id = "ev-x";
        event.name = "Test event";
        db.getAppEventRepository().create(event);
        Tag2 tag = new Tag2();
        com.google.gson.internal.LinkedTreeMap<String, Object> json = new com.google.gson.internal.LinkedTreeMap<>();
        json.put("id", "t-1");
        json.put("name", "Keynotes");
        // The tag is read from a Gson LinkedTreeMap holding an id and a name, with the event
        // passed alongside.
        tag.parseFromLinkedTreeMap(json, event);
        db.getTag2Repository().create(tag);
        Tag2Speaker link = new Tag2Speaker();
        link.setAppEventId(event.id);
        link.setTagId("t-1");
        link.setSpeakerId("sp-1");
        db.getTag2SpeakerRepository().create(link);

        // getTags goes through the tag-speaker link rows: sp-1 yields Keynotes, while sp-2, which
        // has no link, yields null rather than an empty list.
        ArrayList<TagMenuAdapter.TagMenuAdapterInterface> tags = db.getTag2SpeakerRepository().getTags(event.id, "sp-1");
        assertEquals("Keynotes", tags.get(0).getName());
        assertNull(db.getTag2SpeakerRepository().getTags(event.id, "sp-2"));

        Attendee attendee = new Attendee();
        attendee.id = "at-1";
        attendee.name = "Zoë Álvarez";
        attendee.company = "Acme";
        db.getAttendeeRepository().create(attendee);
        AttendeeEvent attendeeEvent = new AttendeeEvent();
        // The link row is built from the event and the attendee, then found again by the event and
        // the attendee id.
        attendeeEvent.populateByEventAndAttendee(event, attendee);
        db.getAttendeeEventRepository().create(attendeeEvent);

        AttendeeEvent stored = db.getAttendeeEventRepository().findByAttendeeAndAppEvent(event, "at-1");
        assertNotNull(stored);
        HashMap<String, Filter> filters = new HashMap<>();
        // "zoe" has no diaeresis and no capital, yet it must find "Zoë Álvarez"; the filter map is
        // keyed "search".
        filters.put("search", new SearchFilter("zoe"));
        List found = db.getAttendeeRepository().findByIds(event.id, new ArrayList<>(Arrays.asList("at-1")), filters);
        assertEquals(1, found.size());
        assertEquals("Acme", ((Attendee) found.get(0)).company);
        // Putting a name that is not stored under the same key must give an empty list.
        filters.put("search", new SearchFilter("nobody"));
        assertEquals(0, db.getAttendeeRepository().findByIds(event.id, new ArrayList<>(Arrays.asList("at-1")), filters).size());
    }
}
