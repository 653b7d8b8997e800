/*
 * Drives the agenda screens of a downloaded event through Robolectric as a user would, and checks
 * what the list shows rather than internal state. Each test starts from downloadEvent and open in
 * AppTestBase. It then acts through the helpers below, which call listeners or menu items directly
 * and idle the main looper so queued UI work finishes before the next assertion. The first test
 * narrows the list step by step, the second checks an item's detail and its menu, and the third
 * rates a session and reads the stored value back from the test backend.
 */
package com.valreren.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.CalendarContract;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.Window;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;

import com.google.gson.JsonElement;
import com.valreren.app.AppTestBase;
import com.valreren.app.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The agenda of a downloaded event: list with days, tags, search and my agenda; an item's detail. */
@Config(qualifiers = "w400dp-h2000dp")
public class AgendaTest extends AppTestBase {

    /**
     * The event's sessions in the order the unfiltered list shows them. Because shown keeps only
     * these names, headers and filter labels on the screen never affect the comparisons.
     */
    static final List<String> SESSIONS = Arrays.asList("Opening keynote", "Cloud workshop", "Networking lunch", "Design panel", "Closing remarks");

    @Test
    public void agendaFiltersByDayTagAndSearchAndKeepsMyAgenda() throws Exception {
        Activity agenda = open(downloadEvent("Spring Tech Forum"), "Agenda");
        assertEquals(SESSIONS, shown(agenda, SESSIONS));

        search(agenda, "workshop");
        assertEquals(Arrays.asList("Cloud workshop"), shown(agenda, SESSIONS));
        // Clearing the query restores the full list before the day filter is tried, so the later
        // expectations are not combined with the search.
        search(agenda, "");
        assertEquals(SESSIONS, shown(agenda, SESSIONS));

        // The all-days button opens the list of days. The day at position 2 holds only the last
        // two sessions, and the tag filter below acts on that subset.
        clickText(agenda, agenda.getString(R.string.all_days));
        pick(agenda, R.id.day_list, 2);
        assertEquals(Arrays.asList("Design panel", "Closing remarks"), shown(agenda, SESSIONS));
        clickText(agenda, agenda.getString(R.string.filter_tags_title));
        // Picking a tag narrows the day's two sessions to one, which shows that the day and tag
        // filters combine.
        clickText(agenda, "Design");
        assertEquals(Arrays.asList("Design panel"), shown(agenda, SESSIONS));

        ListView list = (ListView) agenda.findViewById(R.id.valreren_list_basic);
        // The row is found by its text because filtering moved the positions. The long-click
        // listener is then called with that row's own position and id, which marks the item for my
        // agenda.
        View row = findText(list, "Design panel");
        int position = list.getPositionForView(row);
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
        // Switching to my agenda keeps only marked items, and the filters still in force leave
        // just the one marked here. The title changes as well.
        clickText(agenda, agenda.getString(R.string.my_agenda, "Agenda"));
        assertEquals(Arrays.asList("Design panel"), shown(agenda, SESSIONS));
        assertEquals("My Agenda", agenda.getTitle().toString());
    }

    @Test
    public void detailShowsItsPartsTogglesMyAgendaAddsToCalendarAndOpensVotingTrack() throws Exception {
        Activity agenda = open(downloadEvent("Spring Tech Forum"), "Agenda");
        assertTrue(texts(open(agenda, "Cloud workshop")).contains("Cloud workshop"));    // its session has no files list
        assertTrue(texts(open(agenda, "Networking lunch")).contains("Networking lunch"));    // nor this one a speakers list
        Activity detail = open(agenda, "Opening keynote");
        assertTrue(texts(detail).containsAll(Arrays.asList("Laura Vidal", "Main hall", "Keynote slides", "Keynote poll", "Technology")));

        String mine = detail.getString(R.string.my_agenda, "Agenda");
        // The first read is taken from the menu without selecting the item, so it shows the
        // starting state. Each menu call after it selects the item, so the title goes add, remove,
        // add.
        assertEquals(detail.getString(R.string.add_to_my_agenda, mine), shadowOf(detail).getOptionsMenu().findItem(R.id.action_add_favourite).getTitle().toString());
        assertEquals(detail.getString(R.string.remove_from_my_agenda, mine), menu(detail, R.id.action_add_favourite).getTitle().toString());
        assertEquals(detail.getString(R.string.add_to_my_agenda, mine), menu(detail, R.id.action_add_favourite).getTitle().toString());

        // Selecting this item starts an edit intent instead of writing to the calendar. Begin and
        // end are epoch milliseconds 3,600,000 apart, which is one hour.
        menu(detail, R.id.action_add_agenda);
        Intent calendar = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("Opening keynote", calendar.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals(1907312400000L, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(1907316000000L, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));

        clickText(detail, "Keynote poll");
        // follow returns the activity that the click started, so its class can be checked.
        Activity poll = follow(detail);
        assertEquals(VotingTrackActivity.class, poll.getClass());
    }

    @Test
    public void ratingIsSentAndTheStoredValueShown() throws Exception {
        // Rating needs a logged-in attendee, so the home returned after login's resync is used.
        Activity home = login(downloadEvent("Spring Tech Forum"), "ana@example.com", "ana12345");
        Activity agenda = open(home, "Agenda");
        rate(open(agenda, "Opening keynote"), 4f);
        assertEquals(4.0, rating(backend.attendee("a1"), "e1-ag1"), 0.001);
        // Opening the detail again loads the stored rating into a bar that is only an indicator,
        // so it cannot be rated a second time.
        RatingBar bar = (RatingBar) open(agenda, "Opening keynote").findViewById(R.id.rating);
        assertEquals(4f, bar.getRating(), 0.001f);
        assertTrue(bar.isIndicator());
    }

    // ---- helpers: what a user does on these screens ----

    /** The given names, in the order the screen shows them. */
    static List<String> shown(Activity activity, List<String> names) {
        // The copy is needed because retainAll changes its list. retainAll keeps every occurrence,
        // so a name shown twice appears twice.
        List<String> out = new java.util.ArrayList<>(texts(activity));
        out.retainAll(names);
        return out;
    }

    static void pick(Activity activity, int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        // The child at the same index as the adapter position is passed in, which matches while
        // the list's first item is its first visible child.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static MenuItem menu(Activity activity, int itemId) {
        MenuItem item = shadowOf(activity).getOptionsMenu().findItem(itemId);
        // Selecting through onMenuItemSelected with the options-panel feature takes the same path
        // as a tap. The item is returned so the caller can read its title after the change.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return item;
    }

    static void search(Activity activity, String text) {
        MenuItem item = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search);
        ((SearchView) MenuItemCompat.getActionView(item)).setQuery(text, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Touches the stars, confirms, and waits for the app's thanks. */
    static void rate(Activity activity, float stars) throws Exception {
        RatingBar bar = (RatingBar) activity.findViewById(R.id.rating);
        bar.setRating(stars);
        // The listener is called with fromUser true, as a touch would call it, and it shows a
        // confirmation dialog. That dialog is kept so the wait below can tell a newer one from it.
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, stars, true);
        final android.app.Dialog ask = ShadowDialog.getLatestDialog();
        confirm();
        // The wait ends only on a dialog that is neither the confirmation nor the progress dialog
        // shown while sending, so the dialog checked next is the app's answer.
        waitUntil("the rating's answer", () -> ShadowDialog.getLatestDialog() != ask
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        assertEquals(activity.getString(R.string.rating_send_success),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    /** Logs in from the drawer; returns the event's home after the resync that follows. */
    static Activity login(Activity home, String email, String password) throws Exception {
        // The login entry is inside the drawer, so the drawer must be opened before its text can
        // be found.
        openDrawer(home);
        Activity login = open(home, home.getString(R.string.login_register));
        type(login, R.id.email, email);
        type(login, R.id.password, password);
        clickText(login, login.getString(R.string.login));
        return updateToHome(login);
    }

    static double rating(com.google.gson.JsonObject attendee, String objectId) {
        // Scans the attendee's ratings for the object id. If none matches, the error includes the
        // whole attendee JSON, so a failure shows what was stored.
        for (JsonElement r : attendee.getAsJsonArray("ratings"))
            if (objectId.equals(r.getAsJsonObject().get("object_id").getAsString())) return r.getAsJsonObject().get("value").getAsDouble();
        throw new AssertionError("no rating of " + objectId + " in " + attendee);
    }
}
