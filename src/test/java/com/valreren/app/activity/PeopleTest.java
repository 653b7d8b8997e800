/*
 * Tests the people screens of the downloaded "Spring Tech Forum" event: speakers, sponsors,
 * exhibitors, attendees and the favourites list. Each test starts from downloadEvent. Where an
 * account is needed it logs in through AgendaTest's login, then moves between screens with open.
 * List rows are read back with shown against a list of expected names. Effects on the server, a
 * rating and a sent message, are checked on the backend's attendee record or on the Messages
 * screen. The Robolectric qualifiers give every test a 400dp-wide, 2000dp-tall screen.
 */
package com.valreren.app.activity;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;

import com.valreren.app.AppTestBase;
import com.valreren.app.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import static com.valreren.app.activity.AgendaTest.login;
import static com.valreren.app.activity.AgendaTest.menu;
import static com.valreren.app.activity.AgendaTest.rate;
import static com.valreren.app.activity.AgendaTest.rating;
import static com.valreren.app.activity.AgendaTest.search;
import static com.valreren.app.activity.AgendaTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Speakers, sponsors, exhibitors, attendees and favourites of a downloaded event. */
@Config(qualifiers = "w400dp-h2000dp")
public class PeopleTest extends AppTestBase {

    @Test
    public void speakersListByTagDetailFavouriteAndRating() throws Exception {
        // Ana must be logged in, because the rating below is checked on attendee record a1.
        Activity home = login(downloadEvent("Spring Tech Forum"), "ana@example.com", "ana12345");
        Activity speakers = open(home, "Speakers");
        List<String> all = Arrays.asList("Laura Vidal", "Marcus Lee", "Sofia Rossi");
        // shown gets the full list, and the result must equal it with the order included.
        assertEquals(all, shown(speakers, all));
        clickText(speakers, speakers.getString(R.string.filter_tags_title));
        clickText(speakers, "Design");
        // Choosing the Design tag must drop Laura Vidal and keep the other two speakers in their
        // order.
        assertEquals(Arrays.asList("Marcus Lee", "Sofia Rossi"), shown(speakers, all));

        Activity detail = open(speakers, "Marcus Lee");
        assertTrue(texts(detail).contains("Design Lead, Globex"));
        // The last test uses this same menu call to add favourites, so a title reading
        // favorite_remove afterwards means Marcus Lee is now a favourite.
        assertEquals(detail.getString(R.string.favorite_remove), menu(detail, R.id.action_add_favourite).getTitle().toString());
        rate(detail, 3f);
        // The 3-star rating must reach the server: the backend's copy of attendee a1 must hold 3.0
        // for speaker object e1-sp2, within 0.001.
        assertEquals(3.0, rating(backend.attendee("a1"), "e1-sp2"), 0.001);
        // On reopening, the detail must show the stored 3 stars in an indicator bar, which the
        // user can't change.
        RatingBar bar = (RatingBar) open(speakers, "Marcus Lee").findViewById(R.id.rating);
        assertEquals(3f, bar.getRating(), 0.001f);
        assertTrue(bar.isIndicator());
    }

    @Test
    public void sponsorsFromCarouselAndListAndExhibitorsOpenTheirDetail() throws Exception {
        // This test never logs in, yet the favourite titles below must still switch.
        Activity home = downloadEvent("Spring Tech Forum");
        ViewGroup carousel = (ViewGroup) home.findViewById(R.id.sponsors_list);
        // Taps the photo view of the first sponsor in the home screen's carousel; follow then
        // takes the activity that tap started.
        carousel.getChildAt(0).findViewById(R.id.photoList).performClick();
        Activity fromCarousel = follow(home);
        assertEquals(SponsorDetailActivity.class, fromCarousel.getClass());

        // The same kind of detail, reached through the Sponsors list, must carry the sponsor's
        // name as its screen title.
        Activity globex = open(open(home, "Sponsors"), "Globex");
        assertEquals("Globex", globex.getTitle().toString());
        assertEquals(globex.getString(R.string.favorite_remove), menu(globex, R.id.action_add_favourite).getTitle().toString());

        Activity initech = open(open(home, "Exhibitors"), "Initech");
        assertEquals(ExhibitorDetailActivity.class, initech.getClass());
        assertEquals(initech.getString(R.string.favorite_remove), menu(initech, R.id.action_add_favourite).getTitle().toString());
    }

    @Test
    public void attendeesSyncFilterSearchAndWriteToOne() throws Exception {
        Activity home = login(downloadEvent("Spring Tech Forum"), "ana@example.com", "ana12345");
        final Activity attendees = open(home, "Attendees");
        List<String> all = Arrays.asList("Ana Torres", "Bruno Silva", "Diego Ruiz", "Elena Park");
        // The attendee list is filled by a sync, so the test waits for all four names before it
        // filters.
        waitUntil("the synced attendees", () -> shown(attendees, all).size() == 4);
        clickText(attendees, attendees.getString(R.string.filter_tags_title));
        clickText(attendees, "VIP");
        assertEquals(Arrays.asList("Ana Torres", "Bruno Silva"), shown(attendees, all));
        // The typed text carries an accent the name lacks, and the list must still narrow to Bruno
        // Silva alone, so the search is expected to ignore accents and case.
        search(attendees, "brunó");
        assertEquals(Arrays.asList("Bruno Silva"), shown(attendees, all));

        Activity bruno = open(attendees, "Bruno Silva");
        assertTrue(texts(bruno).contains("Contoso - Product manager"));
        // The button is found by its send-message label and opens the compose screen.
        Activity write = open(bruno, bruno.getString(R.string.message_send));
        ((EditText) write.findViewById(R.id.subject)).setText("Coffee?");
        ((EditText) write.findViewById(R.id.body)).setText("See you at the lunch.");
        write.findViewById(R.id.send_button).performClick();
        // The send is taken as done once the compose screen finishes itself.
        waitUntil("the message sent", write::isFinishing);
        pauseAndResume(attendees); // back to the list, which keeps its search
        // Still one row, which also needs the VIP tag filter to survive the pause.
        assertEquals(Arrays.asList("Bruno Silva"), shown(attendees, all));
        final Activity threads = open(home, "Messages");
        // The new thread must come back from the server, with its subject shown on the Messages
        // screen.
        waitUntil("the new thread", () -> findText(threads, "Coffee?") != null);
    }

    @Test
    public void favouritesShowGroupedAndOpenTheirDetail() throws Exception {
        Activity home = downloadEvent("Spring Tech Forum");
        Activity laura = open(open(home, "Speakers"), "Laura Vidal");
        // Laura's detail must list exactly her two sessions, matched against AgendaTest's session
        // names.
        assertEquals(Arrays.asList("Opening keynote", "Cloud workshop"), shown(laura, AgendaTest.SESSIONS));    // not e1-sp12's
        // Each of these three menu calls adds one favourite: a speaker, an exhibitor and a
        // sponsor.
        menu(laura, R.id.action_add_favourite);
        menu(open(open(home, "Exhibitors"), "Umbrella Labs"), R.id.action_add_favourite);
        menu(open(open(home, "Sponsors"), "Acme Cloud"), R.id.action_add_favourite);
        Activity favourites = open(home, "My favourites");
        List<String> rows = Arrays.asList("Speakers", "Laura Vidal", "Exhibitors", "Umbrella Labs", "Sponsors", "Acme Cloud");
        // Favourites appear under one header per kind, in the order Speakers, Exhibitors,
        // Sponsors, and each header is followed by its item.
        assertEquals(rows, shown(favourites, rows));
        assertEquals(ExhibitorDetailActivity.class, open(favourites, "Umbrella Labs").getClass());
        assertEquals(SponsorDetailActivity.class, open(favourites, "Acme Cloud").getClass());
    }
}
