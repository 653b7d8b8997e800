/*
 * Checks where the app lands after the splash screen in different starting states: a new install,
 * a manifest flag asking for an event code, an already downloaded event and a single-event app.
 * start launches SplashActivity with the MAIN intent and returns the activity it goes on to, so
 * one test can call it twice. Two more tests open every dashboard section and a drawer entry of an
 * event's home screen. A last test follows a stopped backend and a wrong client secret to the
 * app's bus and screens.
 */
package com.valreren.app.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.valreren.app.AppTestBase;
import com.valreren.app.R;
import com.valreren.app.application.config.Config;
import com.squareup.otto.Subscribe;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.event.FailApiConnectEvent;
import com.valreren.app.model.App;
import com.valreren.app.model.Section;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    private static Activity start() throws Exception {
        return follow(launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN)));
    }

    @Test
    public void newInstallReachesAllEvents() throws Exception {
        final Activity screen = start();
        assertEquals(AllEventsActivity.class, screen.getClass());
        // The list fills from the backend after launch, so the test waits for one event name and
        // then expects the other in the same texts.
        waitUntil("the events of the backend", () -> texts(screen).contains("Partner Summit"));
        assertTrue(texts(screen).contains("Spring Tech Forum"));
    }

    @Test
    public void askingForACodeOnLaunchOpensTheCodeScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's package manager lets the manifest meta-data be changed here, and this must
        // happen before start runs the splash screen.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean("com.valreren.app.CNF_ASK_FOR_EVENT_CODE_ON_LAUNCH", true);
        assertEquals(EnterCodeEventActivity.class, start().getClass());
    }

    @Test
    public void downloadedEventShowsInMyEventsOnTheNextStart() throws Exception {
        Activity home = downloadEvent("Spring Tech Forum");
        assertEquals(HomeActivity.class, home.getClass());
        // A second start after the download must go to My events instead of All events.
        final Activity myEvents = start();
        assertEquals(MyEventsActivity.class, myEvents.getClass());
        waitUntil("the downloaded event", () -> texts(myEvents).contains("Spring Tech Forum"));
    }

    @Test
    public void singleEventAppSyncsItsEventOnFirstLaunch() throws Exception {
        final Activity allEvents = start();
        waitUntil("the events", () -> texts(allEvents).contains("Partner Summit"));
        // What the bundled database of a single-event app holds: its one event, and an App that is not multi-event.
        ValrerenContext context = ValrerenContext.getInstance();
        context.getDatabaseManager().getAppEventRepository().delete(context.getDatabaseManager().getAppEventRepository().findOneById("ev2"));
        App app = context.getApp();
        app.multievent = false;
        context.updateApp(app);

        // With one event left and multievent false, the splash must hand over to SyncAppActivity,
        // which then opens the event's home.
        Activity sync = start();
        assertEquals(SyncAppActivity.class, sync.getClass());
        final Activity home = follow(sync);
        assertEquals(HomeActivity.class, home.getClass());
        waitUntil("the synced event's sections", () -> texts(home).contains("Agenda"));
        assertTrue(context.getCurrentAppEvent().downloaded);
    }

    @Test
    public void everySectionOfTheDashboardOpensItsScreen() throws Exception {
        final Activity home = downloadEvent("Spring Tech Forum");
        // The home section sorts last, after a row of two cells that must still be shown.
        assertNotNull(findText(home, "Follow us"));
        int opened = 0;
        for (Section section : ValrerenContext.getInstance().getSectionManager().getAllDashBoardSections()) {
            // Sections whose label is not on the home screen are skipped; the check that more than
            // 25 opened keeps this from passing on a nearly empty dashboard.
            if (findText(home, section.name) == null) continue;
            clickText(home, section.name);
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertNotNull(section.name, intent);
            // Boolean.TRUE.equals reads a null groupInCategories as false, so only sections
            // flagged true expect GroupInCategoriesActivity.
            Class<?> expected = Boolean.TRUE.equals(section.groupInCategories) ? GroupInCategoriesActivity.class : section.getActivityByType();
            assertEquals(section.name, expected.getName(), intent.getComponent().getClassName());
            // The started intent is launched for real to show the target screen starts with it,
            // then finished before the next section.
            Activity screen = launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            waitUntil(section.name, () -> true);
            screen.finish();
            opened++;
        }
        assertTrue(opened > 25);

        openDrawer(home);
        // The label is looked up inside the drawer view, so the dashboard's own Speakers cell is
        // not the one clicked.
        clickText(home.findViewById(R.id.navigation_drawer), "Speakers");
        assertEquals(SpeakersListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stoppedBackendOrWrongSecretEndInTheErrorThatTheCodeHandles() throws Exception {
        // With the backend down the first sync fails, and the anonymous subscriber records each
        // FailApiConnectEvent posted on the app bus.
        backend.stop();
        final List<Object> failures = new ArrayList<>();
        ValrerenApplication.bus.register(new Object() {
            @Subscribe
            public void onFail(FailApiConnectEvent event) {
                failures.add(event);
            }
        });
        final Activity allEvents = start();
        waitUntil("the connection failure", () -> !failures.isEmpty());
        // The connection failure must leave the events screen open.
        assertFalse(allEvents.isFinishing());

        backend.start();
        // The secret in the app's Config instance is swapped through reflection, so the next token
        // request carries a secret the backend refuses.
        Field secret = Config.class.getDeclaredField("CLIENT_SECRET");
        secret.setAccessible(true);
        secret.set(ValrerenContext.getInstance().getConfig(), "not-the-secret");
        ((AllEventsActivity) allEvents).getApiTaskFragment().syncEvents();
        // The refusal must end in a toast, with no event listed.
        waitUntil("the refused client's message", () -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(texts(allEvents).contains("Spring Tech Forum"));
    }
}
