/*
 * Drives the app's event screens end to end under Robolectric against the test backend that
 * AppTestBase provides. The screens covered are the tag filter of all events, attending after
 * login, a download that fails, events unlocked by a code, my events with delete, and update
 * checks. Each test starts at SplashActivity with a MAIN intent, or downloads an event first
 * through downloadEvent. It then walks from screen to screen with follow, open and clickText, and
 * checks both what the screens show and what the backend recorded. The private helpers work on
 * whichever dialog Robolectric last showed, so a test must open a dialog before calling them.
 */
package com.valreren.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valreren.app.AppTestBase;
import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.service.CheckUpdatesBackgroundService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EventsTest extends AppTestBase {

    @Test
    public void tagMenuNarrowsAllEventsAlsoAfterADownload() throws Exception {
        // With nothing downloaded yet, the splash leads to the all-events list, which is where the
        // tag menu lives.
        Activity allEvents = chooseTag(follow(launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN))), "Workshops");
        assertTrue(texts(allEvents).contains("Spring Tech Forum"));

        // "Workshops" is a list tag of the event that is not among its own tags. From my events it is still
        // chosen, and the downloaded event is no longer listed; the drawer's all events starts unfiltered.
        Activity home = downloadEvent("Spring Tech Forum");
        // Now that an event is stored, the splash leads to my events rather than all events, as
        // myEventsOpenDeleteAndDownloadMore asserts.
        Activity myEvents = follow(launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN)));
        allEvents = open(myEvents, myEvents.getString(R.string.download_events));
        // The tag chosen before the download is still the active tag when all events is reached
        // again from my events.
        assertEquals("Workshops", ((TextView) allEvents.findViewById(R.id.active_tag)).getText().toString());
        openDrawer(home);
        // chooseTag first waits for Partner Summit to be listed, so this call also proves that the
        // drawer's all events starts without the filter.
        chooseTag(open(home, home.getString(R.string.all_events)), "Workshops");
    }

    /** Chooses the tag in the tag menu of all events: Partner Summit, which does not carry it, goes. */
    private static Activity chooseTag(final Activity allEvents, String tag) throws Exception {
        // Waiting for Partner Summit first makes sure the list has loaded and is unfiltered, so
        // its later disappearance can only come from the tag.
        waitUntil("Partner Summit listed", () -> texts(allEvents).contains("Partner Summit"));
        allEvents.findViewById(R.id.active_tag_container).performClick();
        // Runs the work posted to the main looper by the click, so the tag list is populated
        // before a tag is clicked in it.
        shadowOf(Looper.getMainLooper()).idle();
        clickText(allEvents.findViewById(R.id.tag_list), tag);
        // Partner Summit does not carry the tag, so its absence shows the list was narrowed; the
        // label is then checked against the chosen tag.
        waitUntil("the list narrowed", () -> !texts(allEvents).contains("Partner Summit"));
        assertEquals(tag, ((TextView) allEvents.findViewById(R.id.active_tag)).getText().toString());
        return allEvents;
    }

    @Test
    public void attendAndUnattendAfterDownloadAndLogin() throws Exception {
        Activity home = downloadEvent("Spring Tech Forum");
        // The download is expected to post to the backend's event-info endpoint for ev1.
        assertTrue(backend.requests().contains("POST /api/event/info/ev1"));
        home.findViewById(R.id.loginButton).performClick(); // the drawer's button; a closed drawer is laid out hidden

        ActivityController<? extends Activity> update = AccountTest.logInAndUpdate(follow(home));
        // The login flow ends on an update screen; following it leads back to the event's home,
        // which the rest of the test uses.
        home = follow(update.get());
        // The update activity's controller is taken through pause, stop and destroy so its
        // lifecycle ends before the test goes on.
        update.pause().stop().destroy();

        clickText(home, "Attendees");
        final Activity attendees = follow(home);
        // After login the attendee starts out attending ev1, so the first click on the attending
        // button unattends.
        clickText(attendees, attendees.getString(R.string.attending_to_event));
        // Both the backend's record for a1 and the button label must change, so neither a stored
        // change nor a relabelled button passes alone.
        waitUntil("unattended", () -> !backend.attendee("a1").getAsJsonArray("events_to_assist").toString().contains("ev1")
                && findText(attendees, attendees.getString(R.string.attend_to_event)) != null);
        clickText(attendees, attendees.getString(R.string.attend_to_event));
        waitUntil("attending again", () -> backend.attendee("a1").getAsJsonArray("events_to_assist").toString().contains("ev1")
                && findText(attendees, attendees.getString(R.string.attending_to_event)) != null);
    }

    @Test
    public void downloadThatCannotReachTheBackendShowsTheConnectionError() throws Exception {
        Activity allEvents = follow(launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN)));
        final Activity detail = open(allEvents, "Spring Tech Forum");
        final String download = detail.getString(R.string.download_event);
        // The test waits for the download button before stopping the backend, so loading the
        // detail itself still reaches the server.
        waitUntil("the event's detail", () -> findText(detail, download) != null);
        backend.stop();
        clickText(detail, download);
        // String.valueOf turns a null dialog message into the text "null", so a dialog without a
        // message fails the comparison instead of throwing.
        waitUntil("the connection error", () -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && detail.getString(R.string.error_connecting).equals(String.valueOf(shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
        // A failed download leaves the user on the event's detail; the activity must not be
        // finishing.
        assertFalse(detail.isFinishing());
    }

    @Test
    public void eventBehindACode() throws Exception {
        // Robolectric's mutable package info lets the test change the app's manifest metadata at
        // run time.
        Bundle meta = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData;
        // With this flag set, the splash asks for an event code before anything else; the finally
        // block removes it whether the test passes or fails.
        meta.putBoolean("com.valreren.app.CNF_ASK_FOR_EVENT_CODE_ON_LAUNCH", true);
        try {
            Activity enterCode = follow(launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN)));
            assertEquals(EnterCodeEventActivity.class, enterCode.getClass());
            ((EditText) enterCode.findViewById(R.id.code)).setText("WRONG");
            clickText(enterCode, enterCode.getString(R.string.button_redeem_code));
            // The wrong code is refused with the server's text shown in a toast.
            waitUntil("the server's message", () -> "The code is not valid".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
            ((EditText) enterCode.findViewById(R.id.code)).setText("SECRET1");
            clickText(enterCode, enterCode.getString(R.string.button_redeem_code));
            // A valid code leads straight to that event's detail.
            final Activity detail = follow(enterCode);
            final String download = detail.getString(R.string.download_event);
            waitUntil("the event's detail", () -> findText(detail, download) != null);
            clickText(detail, download);
            // The download asks for the code again in a dialog; a different code is refused there
            // and the dialog shows the invalid-code text.
            enterCodeInDialog("OTHER");
            waitUntil("the code refused", () -> findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), detail.getString(R.string.invalid_code)) != null);
            clickText(detail, download);
            enterCodeInDialog("SECRET1");
            // Only the matching code completes the download and opens the event's home.
            assertEquals(HomeActivity.class, follow(detail).getClass());
            // The code SECRET1 belongs to ev2, so the current event is ev2 and not the ev1 used
            // elsewhere.
            assertEquals("ev2", ValrerenContext.getInstance().getCurrentAppEvent().id);
        } finally {
            meta.remove("com.valreren.app.CNF_ASK_FOR_EVENT_CODE_ON_LAUNCH");
        }
    }

    @Test
    public void myEventsOpenDeleteAndDownloadMore() throws Exception {
        downloadEvent("Spring Tech Forum");
        final Activity myEvents = follow(launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN)));
        assertEquals(MyEventsActivity.class, myEvents.getClass());
        clickText(myEvents, "Spring Tech Forum");
        assertEquals(HomeActivity.class, follow(myEvents).getClass());

        // findText yields the text view inside a row; the loop climbs parents until it reaches the
        // view whose parent is the ListView, that is the row itself.
        View row = findText(myEvents, "Spring Tech Forum");
        while (!(row.getParent() instanceof android.widget.ListView)) row = (View) row.getParent();
        android.widget.ListView list = (android.widget.ListView) row.getParent();
        int position = list.getPositionForView(row);
        // The long-click listener is called directly with the row's position and item id, as the
        // ListView would do on a real long press.
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
        // Runs the posted work so the delete confirmation dialog is shown before clickDialog looks
        // for its button.
        shadowOf(Looper.getMainLooper()).idle();
        clickDialog(myEvents.getString(R.string.ok));
        // Deleting an event unregisters the device from it on the backend.
        waitUntil("the device unregistered", () -> backend.requests().contains("POST /api/device/unregister-app-event/ev1"));
        assertFalse(texts(myEvents).contains("Spring Tech Forum"));
        // The event is also gone from the local repository, so findOneById returns null.
        assertEquals(null, ValrerenContext.getInstance().getDatabaseManager().getAppEventRepository().findOneById("ev1"));

        clickText(myEvents, myEvents.getString(R.string.download_events));
        final Activity allEvents = follow(myEvents);
        assertEquals(AllEventsActivity.class, allEvents.getClass());
        // After deletion the event is offered again in all events.
        waitUntil("the event offered again", () -> texts(allEvents).contains("Spring Tech Forum"));
    }

    @Test
    public void updatesOfTheEventAndTheAppConfig() throws Exception {
        Activity home = downloadEvent("Spring Tech Forum");
        // Downloading starts CheckUpdatesBackgroundService; its start intent is kept so the
        // service can be run with it at the end.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CheckUpdatesBackgroundService.class.getName(), service.getComponent().getClassName());
        final Activity agenda = open(home, "Agenda");
        // The home screen is paused by hand because the agenda was opened on top of it.
        new Instrumentation().callActivityOnPause(home);
        // The backend now has a newer version of ev1, whose number is kept to compare with the
        // stored event later.
        int version = backend.bumpEventVersion("ev1");
        backend.appConfig().addProperty("title", "Renamed Events");

        // Five minutes later the agenda is shown again: the update is offered there and ends there.
        ValrerenContext.getInstance().resetCheckForUpdates();
        // Resuming the agenda runs the update check that offers the new version.
        pauseAndResume(agenda);
        waitUntil("the update offered", () -> ShadowDialog.getLatestDialog() != null
                && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), agenda.getString(R.string.update_event)) != null);
        clickDialog(agenda.getString(R.string.update_event));
        // The controller is kept, not just the activity, so the update screen can be destroyed
        // once it has finished.
        ActivityController<? extends Activity> update = followController(agenda);
        assertEquals(EventUpdateActivity.class, update.get().getClass());
        clickText(update.get(), update.get().getString(R.string.update_event));
        // Once the update is applied, the user returns to the screen it was offered on, here the
        // agenda.
        assertEquals(agenda.getClass(), follow(update.get()).getClass());
        update.pause().stop().destroy();
        // The stored event now carries the bumped version.
        assertEquals(version, (int) ValrerenContext.getInstance().getCurrentAppEvent().version);

        // Runs the background service with its original start intent, with flags 0 and start id 1,
        // to refresh the app config.
        Robolectric.buildIntentService(CheckUpdatesBackgroundService.class, service).create().startCommand(0, 1);
        waitUntil("the app config refreshed", () -> "Renamed Events".equals(ValrerenContext.getInstance().getApp().title));
    }

    private static void enterCodeInDialog(String code) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The code goes into the first EditText found in the latest dialog.
        find(dialog.getWindow().getDecorView(), EditText.class).setText(code);
        // The OK label is read through the dialog's own context.
        clickDialog(dialog.getContext().getString(R.string.ok));
    }

    private static void clickDialog(String button) {
        View b = findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button);
        // A missing button fails with a message naming it, rather than with a NullPointerException
        // on performClick.
        if (b == null) throw new AssertionError("no " + button + " in the dialog");
        b.performClick();
        // Runs the work the click posted, so the dialog's effect is visible to the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
