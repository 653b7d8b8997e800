/*
 * Checks event and global notifications, push messages and surveys against the test backend. Tests
 * add notifications on the backend, where a null event id marks a global one, and check how each
 * list orders and splits them. tapPush plays a push through the receiver and GcmIntentService and
 * reopens the app from the resulting system notification. That shows how a tap travels through the
 * splash, my events and the event's home to the notification detail. The survey test fills a
 * survey page by page, including the path back to a required answer that was left out.
 */
package com.valreren.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.Spinner;

import com.valreren.app.AppTestBase;
import com.valreren.app.R;
import com.valreren.app.service.GcmIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationsSurveysTest extends AppTestBase {

    @Test
    public void eventNotificationShowsUnreadOpensItsItemAndCountsAsRead() throws Exception {
        Activity home = downloadEvent("Spring Tech Forum");
        backend.addNotification("ev1", "Room change", "The keynote moves to hall B.");
        clickText(home, "News");
        final Activity list = follow(home);
        assertEquals(NotificationListActivity.class, list.getClass());
        waitUntil("the new notification", () -> findText(list, "Room change") != null);
        // The new notification is listed under the Unread header and above Welcome!, which is also
        // still unread at this point.
        assertTrue(above(list, "Unread", "Room change") && above(list, "Room change", "Welcome!"));
        clickText(list, "Welcome!");
        Activity detail = follow(list);
        assertEquals(NotificationDetailActivity.class, detail.getClass());
        assertTrue(texts(detail).contains("Doors open at 8:30."));
        // The notification links to an agenda item, which opens in AgendaDetailActivity.
        clickText(detail, "Opening keynote");
        assertEquals(AgendaDetailActivity.class, follow(detail).getClass());

        clickText(home, "News");
        final Activity again = follow(home);
        waitUntil("the list", () -> findText(again, "Welcome!") != null);
        // Reading Welcome! moves it below the Read header, while the unread Room change stays
        // above.
        assertTrue(above(again, "Room change", "Read") && above(again, "Read", "Welcome!"));
    }

    @Test
    public void globalNotificationsOpenFromTheDrawerAndFromAPushThroughMyEvents() throws Exception {
        Activity home = downloadEvent("Spring Tech Forum");
        backend.addNotification(null, "App update", "A new version is out.");
        openDrawer(home);
        clickText(home, "Notifications");
        final Activity global = follow(home);
        assertEquals(GlobalNotificationListActivity.class, global.getClass());
        waitUntil("the new global notification", () -> findText(global, "App update") != null);
        // The global list shows global notifications only; the event's Welcome! is absent.
        assertTrue(texts(global).contains("Welcome to the app"));
        assertFalse(texts(global).contains("Welcome!"));

        // A push of no event, tapped: through the splash and my events to the global list and its detail.
        String id = backend.addNotification(null, "Survey open", "Tell us about the app.");
        // With no event id, the tap goes through the splash to my events, then to the global list,
        // whose next screen is the notification's detail.
        Activity myEvents = follow(tapPush(home, id, null, "Tell us about the app."));
        assertEquals(MyEventsActivity.class, myEvents.getClass());
        Activity fromMyEvents = follow(myEvents);
        assertEquals(GlobalNotificationListActivity.class, fromMyEvents.getClass());
        assertTrue(texts(follow(fromMyEvents)).contains("Tell us about the app."));
    }

    @Test
    public void pushRegistersTheDeviceAndItsTapOpensTheNotification() throws Exception {
        Activity home = downloadEvent("Spring Tech Forum");
        // Downloading an event registers the device for pushes with the backend.
        waitUntil("the device registration", () -> backend.requests().contains("POST /api/device/register"));
        String id = backend.addNotification("ev1", "Room change", "The keynote moves to hall B.");
        // A push for ev1 leads through my events and the event's home to its notification list,
        // and from there to the detail.
        Activity myEvents = follow(tapPush(home, id, "ev1", "The keynote moves to hall B."));
        Activity eventHome = follow(myEvents);
        Activity list = follow(eventHome);
        assertEquals(NotificationListActivity.class, list.getClass());
        Activity detail = follow(list);
        assertEquals(NotificationDetailActivity.class, detail.getClass());
        assertTrue(texts(detail).contains("The keynote moves to hall B."));

        // A download that can't reach the backend (the event's detail opened as all events opens it): the next
        // push still shows.
        Activity again = follow(launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN)));
        // The event's detail is launched directly with its id, the way all events opens it.
        final Activity eventDetail = launch(AppEventDetailActivity.class, new Intent(again, AppEventDetailActivity.class).putExtra("id", "ev1"));
        final String download = eventDetail.getString(R.string.download_event);
        waitUntil("the event's detail", () -> findText(eventDetail, download) != null);
        backend.stop();
        clickText(eventDetail, download);
        final String error = eventDetail.getString(R.string.error_connecting);
        waitUntil("the connection error", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && error.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
        // tapPush asserts the shown notification's text itself, so this call is the check that the
        // push still shows.
        tapPush(eventDetail, "n-after-failed-download", "ev1", "Doors close at 19:00.");
    }

    @Test
    public void surveyIsFilledPageByPageAndSent() throws Exception {
        Activity home = downloadEvent("Spring Tech Forum");
        clickText(home, "Surveys");
        final Activity list = follow(home);
        assertEquals(SurveyListActivity.class, list.getClass());
        waitUntil("the surveys", () -> findText(list, "Event feedback") != null);
        clickText(list, "Event feedback");
        Activity detail = follow(list);
        assertEquals(SurveyDetailActivity.class, detail.getClass());
        clickText(detail, "Start");
        Activity survey = follow(detail);
        ViewPager pager = (ViewPager) survey.findViewById(R.id.pager);

        clickText(survey, "Next");                    // the required rating is left out
        clickText(survey, "Cloud workshop");
        clickText(survey, "Next");
        find(pager, EditText.class).setText("More coffee");
        clickText(survey, "Next");
        clickText(survey, "Yes");
        clickText(survey, "Send");
        // Sending with the rating missing shows an alert; its positive button leads back to the
        // page of that question.
        AlertDialog missing = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        missing.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the page of the missing answer", () -> pager.getCurrentItem() == 0);

        // Picks the fifth entry of the first page's spinner to answer the rating.
        find(pager.getChildAt(0), Spinner.class).setSelection(4);
        // Three Next clicks move from the first page to the last, where Send is.
        for (int i = 0; i < 3; i++) clickText(survey, "Next");
        clickText(survey, "Send");
        Activity after = follow(survey);
        // A sent survey returns to the event's home.
        assertEquals(HomeActivity.class, after.getClass());

        clickText(after, "Surveys");
        final Activity sent = follow(after);
        waitUntil("the surveys", () -> findText(sent, "Event feedback") != null);
        clickText(sent, "Event feedback");
        // Opening the survey again after sending shows the review text.
        assertTrue(texts(follow(sent)).contains(survey.getString(R.string.review)));

        clickText(after, "Quick feedback");
        Activity single = follow(after);
        // A section holding a single survey opens SingleSurveyActivity with its description and a
        // Start button.
        assertEquals(SingleSurveyActivity.class, single.getClass());
        assertTrue(texts(single).contains("About the opening keynote."));
        assertTrue(texts(single).contains("Start"));
    }

    /**
     * The user leaves the app, a push arrives as the broadcast that Google Play services sends, the receiver
     * that the manifest declares starts GcmIntentService with it, and the user taps the system notification
     * that it shows: the activity that the tap opens.
     */
    private static Activity tapPush(Activity app, String notificationId, String eventId, String message) {
        // Pausing the activity stands for the user leaving the app before the push arrives.
        new Instrumentation().callActivityOnPause(app);
        // The RECEIVE action with the app's package as category is the standard form of a GCM push
        // broadcast.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
        push.putExtra("message", message);
        push.putExtra("notification_id", notificationId);
        push.putExtra("app_event_id", eventId);
        push.putExtra("item_type", "notification");
        app.sendBroadcast(push);
        // Runs the main looper so the receiver handles the broadcast and starts the service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        // Started services are taken from Robolectric's queue one by one; those started before
        // GcmIntentService are consumed and skipped.
        do started = shadowOf(app.getApplication()).getNextStartedService();
        while (!started.getComponent().getClassName().equals(GcmIntentService.class.getName()));
        // handleIntent runs the service's onHandleIntent on the push intent at once, which posts
        // the system notification.
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
        NotificationManager tray = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service must post the notification under the hash code of the notification id for
        // this lookup to find it.
        android.app.Notification shown = shadowOf(tray).getNotification(notificationId.hashCode());
        assertEquals(message, shadowOf(shown).getContentText().toString());
        // The tap is replayed by launching the splash with the intent saved in the notification's
        // content PendingIntent.
        return launch(SplashActivity.class, shadowOf(shown.contentIntent).getSavedIntent());
    }

    /** True when the screen shows "first" above "second". */
    private static boolean above(Activity a, String first, String second) {
        List<String> t = texts(a);
        // Both texts must be present, and the first occurrence of each is compared; for example,
        // with texts Unread, Room change, Welcome! the call above(a, "Unread", "Room change") is
        // true because 0 is less than 1.
        return t.contains(first) && t.contains(second) && t.indexOf(first) < t.indexOf(second);
    }
}
