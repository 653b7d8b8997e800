package com.valreren.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.valreren.app.activity.EventUpdateActivity;
import com.valreren.app.activity.SplashActivity;
import com.valreren.app.application.MainThreadBus;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.backend.ReplacementBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its host would: the replacement backend on the manifest's loopback port, activities
 * built by Robolectric, the main looper run until the app's background tasks have answered.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {

    protected ReplacementBackend backend;
    /** The downloaded event's home, once openSection has reached it. */
    protected Activity home;

    @Before
    public void startBackend() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        String apiUrl = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("com.valreren.app.CONFIG_API_URL");
        backend = new ReplacementBackend(Uri.parse(apiUrl).getPort());
        // PartUtil keeps the context of the application that first loaded it.
        setStatic(Class.forName("com.valreren.app.utils.PartUtil"), "valrerenContext", ValrerenContext.getInstance());
        backend.start();
    }

    @After
    public void stopBackend() throws Exception {
        settle();
        backend.stop();
        // What still reached for the backend ends here, while the app's statics are there to end it.
        settle();
        resetAppStatics();
    }

    /** The app keeps its singletons in static fields, which outlive one test in Robolectric's class loader: the next test starts clean. */
    static void resetAppStatics() throws Exception {
        for (Field f : ValrerenContext.class.getDeclaredFields()) {
            int m = f.getModifiers();
            if (!Modifier.isStatic(m) || Modifier.isFinal(m)) continue;
            f.setAccessible(true);
            Class<?> t = f.getType();
            f.set(null, t == Boolean.class ? Boolean.FALSE : t == HashMap.class && f.getName().startsWith("check") ? new HashMap<>() : null);
        }
        ValrerenApplication.bus = new MainThreadBus();
        setStatic(OpenHelperManager.class, "helper", null);
        setStatic(OpenHelperManager.class, "instanceCount", 0);
    }

    /** Lets the app's background tasks end, so that none of them reads the statics that the next test resets. */
    static void settle() throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 30000;
        for (int quiet = 0; quiet < 10 && System.currentTimeMillis() < end; quiet = pool.getActiveCount() == 0 ? quiet + 1 : 0) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs the main looper until the condition holds, letting background threads work in between. */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits for the activity to start another one, and builds that one as the system would. */
    public static Activity follow(final Activity from) throws Exception {
        return followController(from).get();
    }

    /** Like follow, but hands back the controller, so the test can take the screen through its end. */
    public static ActivityController<? extends Activity> followController(final Activity from) throws Exception {
        Intent next = nextStarted(from);
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, next).setup();
    }

    /** Waits for the activity to start another one and gives its intent. */
    public static Intent nextStarted(Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        waitUntil("an activity started from " + from.getClass().getSimpleName(), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** After a login: takes the offered update of the event and returns the screen that it opens: the event's home,
     * or the section that asked for the login. */
    public static Activity updateToHome(Activity from) throws Exception {
        Activity update = follow(from);
        assertEquals(EventUpdateActivity.class, update.getClass());
        clickText(update, update.getString(R.string.update_event));
        return follow(update);
    }

    /** Opens a section from the home dashboard of the downloaded event. */
    protected Activity openSection(String title) throws Exception {
        if (home == null) home = downloadEvent("Spring Tech Forum");
        return open(home, title);
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Presses the positive button of the dialog on screen. */
    public static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pauses and resumes the screen, as a chooser opened over it and cancelled, or a return to it, would. */
    public static void pauseAndResume(Activity activity) {
        new Instrumentation().callActivityOnPause(activity);
        new Instrumentation().callActivityOnResume(activity);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends View> T find(Activity a, Class<T> cls) {
        T found = find(a.getWindow().getDecorView(), cls);
        if (found == null) throw new AssertionError("no " + cls.getSimpleName() + " in " + a.getClass().getSimpleName());
        return found;
    }

    /** The first view of this type in the tree, or null. */
    public static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** From the start: splash, all events, the event's detail and its download, up to the event's home. */
    public static Activity downloadEvent(String eventName) throws Exception {
        Activity allEvents = follow(launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN)));
        waitUntil(eventName + " listed", () -> findText(allEvents, eventName) != null);
        clickText(allEvents, eventName);
        final Activity detail = follow(allEvents);
        final String download = detail.getString(R.string.download_event);
        waitUntil("the event's detail", () -> findText(detail, download) != null);
        clickText(detail, download);
        return follow(detail);
    }

    /** Waits for the text, taps it (a dashboard item, a list row or a link) and returns the screen that it opens. */
    public static Activity open(Activity from, String text) throws Exception {
        waitUntil("\"" + text + "\" shown", () -> findText(from, text) != null);
        clickText(from, text);
        return follow(from);
    }

    /** The visible view that shows exactly this text, or null. */
    public static View findText(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    public static View findText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()).trim())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findText(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the text as a user would: a row of a list, or the nearest clickable view around it. */
    public static void clickText(Activity activity, String text) {
        clickText(activity.getWindow().getDecorView(), text);
    }

    public static void clickText(View root, String text) {
        View view = findText(root, text);
        if (view == null) throw new AssertionError("no \"" + text + "\" in " + root);
        for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
            if (child.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) child.getParent();
                int position = list.getPositionForView(child);
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the navigation drawer as a swipe from the edge would, and lets it slide in frame by frame. */
    public static void openDrawer(Activity activity) {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    /** The texts that the activity shows, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }
}
