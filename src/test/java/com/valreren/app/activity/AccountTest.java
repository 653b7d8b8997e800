/*
 * Robolectric tests that drive the account flows end to end against the backend started by
 * AppTestBase: email login, the app-wide password gate, registration with configured fields, terms
 * of use and email confirmation, profile and password edits, logout, match search, photo upload
 * and LinkedIn sign-in. Most tests start with downloadEvent, open a login or register screen
 * through drawerButton, and then move from screen to screen with follow. Tests that depend on
 * backend app settings call applyAppConfig after the download and before the screen that reads
 * those settings. ShadowLinkedinRoute sends the Apache HTTP client's LinkedIn requests to the
 * backend's loopback port, which the test must set before the app makes any such request.
 */
package com.valreren.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.valreren.app.AppTestBase;
import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.service.CheckUpdatesBackgroundService;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

public class AccountTest extends AppTestBase {

    /** Taps the button that shows this text. */
    static void clickButton(Activity a, String text) {
        List<View> found = new ArrayList<>();
        // findViewsWithText takes an ArrayList, hence the raw cast; the framework match is a
        // case-insensitive contains, so other views whose text includes the string can be found
        // too.
        a.getWindow().getDecorView().findViewsWithText((ArrayList<View>) (List) found, text, View.FIND_VIEWS_WITH_TEXT);
        // Only a Button is tapped, the first one in search order; idling the main looper
        // afterwards runs whatever the click posted.
        for (View v : found) if (v instanceof android.widget.Button) { v.performClick(); shadowOf(Looper.getMainLooper()).idle(); return; }
        throw new AssertionError("no button " + text);
    }

    /** The texts of the dialog on screen, or an empty list. */
    static List<String> dialogTexts() {
        // The latest dialog may already be dismissed; the isShowing check makes a closed dialog
        // give an empty list.
        Dialog d = ShadowDialog.getLatestDialog();
        List<String> out = new ArrayList<>();
        if (d != null && d.isShowing()) collectTexts(d.getWindow().getDecorView(), out);
        return out;
    }

    static void collectTexts(View v, List<String> out) {
        // Unlike AppTestBase's collect, texts are neither trimmed nor filtered by visibility, so a
        // waited-for text must equal the view's full text.
        if (v instanceof TextView) out.add(String.valueOf(((TextView) v).getText()));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectTexts(((ViewGroup) v).getChildAt(i), out);
    }

    static void waitDialog(String text) throws Exception {
        waitUntil("a dialog saying " + text, () -> dialogTexts().contains(text));
    }

    static void menu(Activity a, int id) {
        // The handler is called directly with a fake item, so the options menu never needs to be
        // inflated.
        a.onOptionsItemSelected(new RoboMenuItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the drawer of a screen and taps one of the buttons of its user block. */
    static Activity drawerButton(Activity a, int id) throws Exception {
        ((DrawerLayout) a.findViewById(R.id.drawer_layout)).openDrawer(Gravity.LEFT);
        // A second of looper time lets the drawer's opening and any work it posts finish before
        // the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        a.findViewById(id).performClick();
        return follow(a);
    }

    /** After a sign-in: the event update prompt, its sync, and the event's home again. */
    /** Runs the background service the app started, as the system would, until the app config from the backend is applied. */
    void applyAppConfig() throws Exception {
        // Robolectric records started services without running them; this takes the intent that
        // the app queued.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The service is built and given one start command, with flags 0 and start id 1, as the
        // system would send it.
        Robolectric.buildIntentService(CheckUpdatesBackgroundService.class, service).create().startCommand(0, 1);
        String fields = backend.appConfig().get("attendee_form_fields").toString();
        // The expected value is the backend's setting rendered as JSON text; the wait ends once
        // the app's stored config holds that same string.
        waitUntil("the app config applied", () -> fields.equals(ValrerenContext.getInstance().getApp().attendee_form_fields));
    }

    /** Opens My Account from the user block of the drawer. */
    static Activity myAccount(Activity home) throws Exception {
        return drawerButton(home, R.id.userInfo);
    }

    static Activity loginAsAna() throws Exception {
        // Download, drawer login, login with update, then the screen that the update opens.
        return follow(logInAndUpdate(drawerButton(downloadEvent("Spring Tech Forum"), R.id.loginButton)).get());
    }

    @Test
    public void loginWithEmailAndPassword() throws Exception {
        Activity home = downloadEvent("Spring Tech Forum");
        // Before any login the drawer button carries the combined login and register label.
        assertEquals(home.getString(R.string.login_register), ((TextView) home.findViewById(R.id.loginButton)).getText().toString());
        Activity login = drawerButton(home, R.id.loginButton);
        assertEquals(LoginActivity.class, login.getClass());
        clickText(login, login.getString(R.string.login_forgot_password));
        // The forgot-password link opens the backend's reset page, checked before any credentials
        // are typed.
        assertEquals(backend.baseUrl() + "/reset-password", shadowOf(login).getNextStartedActivity().getDataString());

        type(login, R.id.email, "ana@example.com");
        type(login, R.id.password, "wrong-password");
        clickText(login, login.getString(R.string.login));
        // A wrong password has to raise the exact error dialog; confirm closes it so the second
        // attempt runs on a clear screen.
        waitDialog("Invalid username and password combination");
        confirm();
        type(login, R.id.password, "ana12345");
        clickText(login, login.getString(R.string.login));
        Activity newHome = updateToHome(login);
        assertEquals(HomeActivity.class, newHome.getClass());
        // Either sign of a logged-in drawer counts: Ana's name shown or the login button gone.
        assertTrue(texts(newHome).toString(), texts(newHome).contains("Ana Torres") || newHome.findViewById(R.id.loginButton).getVisibility() == View.GONE);
    }

    @Test
    public void appPasswordGatesTheApp() throws Exception {
        // Set before launch so that the app sees the gate on its very first request.
        backend.setAppPassword("open-sesame");
        Activity allEvents = follow(launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN)));
        Activity gate = follow(allEvents);
        assertEquals(AppPasswordActivity.class, gate.getClass());
        type(gate, R.id.password, "guess");
        gate.findViewById(R.id.password).getRootView();
        clickButton(gate, gate.getString(R.string.login));
        waitDialog(gate.getString(R.string.user_password_invalid));
        confirm();
        type(gate, R.id.password, "open-sesame");
        clickButton(gate, gate.getString(R.string.login));
        // getNextStartedActivity pops each intent it returns, so any intent other than
        // AllEventsActivity is consumed and skipped while polling.
        waitUntil("the events list after the gate", () -> {
            Intent next = shadowOf(gate).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(AllEventsActivity.class.getName());
        });
        // The accepted password is kept on the user as its global password.
        assertEquals("open-sesame", com.valreren.app.application.ValrerenContext.getInstance().getUserManager().getUser().getGlobalPassword());
    }

    @Test
    public void registerRequiresTheConfiguredFieldsAndTheTermsOfUse() throws Exception {
        Activity home = downloadEvent("Spring Tech Forum");
        // The configured attendee form fields must be in place before the register screen opens,
        // or company would not be required.
        applyAppConfig();
        Activity register = drawerButton(home, R.id.registerButton);
        assertEquals(RegisterActivity.class, register.getClass());
        type(register, R.id.email, "farah@example.com");
        type(register, R.id.password, "farah123");
        type(register, R.id.repeat_password, "farah123");
        type(register, R.id.name, "Farah Nadir");
        clickButton(register, register.getString(R.string.register));
        // With company empty, the field shows the required error and no activity starts, so
        // registration stops there.
        assertEquals(register.getString(R.string.required), ((EditText) register.findViewById(R.id.company)).getError().toString());
        assertEquals(null, shadowOf(register).getNextStartedActivity());

        type(register, R.id.company, "Adatum");
        clickButton(register, register.getString(R.string.register));
        Activity terms = follow(register);
        assertEquals(AcceptTermOfUseActivity.class, terms.getClass());
        clickButton(terms, terms.getString(R.string.term_of_use_accept));
        // Robolectric does not pass results between activities, so the terms screen's result code
        // goes to the register screen by hand.
        shadowOf(register).receiveResult(terms.getIntent(), shadowOf(terms).getResultCode(), null);
        Activity newHome = updateToHome(register);
        assertEquals(HomeActivity.class, newHome.getClass());
        // The backend stored the company typed on the second attempt.
        assertEquals("Adatum", backend.attendee("farah@example.com").get("company").getAsString());
    }

    @Test
    public void registerWithEmailConfirmationAndResend() throws Exception {
        // Both settings are changed before the download so that the app reads them with the rest
        // of its config.
        backend.appConfig().addProperty("registration_needs_email_validation", true);
        backend.appConfig().addProperty("has_term_of_use", false);
        Activity home = downloadEvent("Spring Tech Forum");
        Activity register = drawerButton(home, R.id.registerButton);
        type(register, R.id.email, "farah@example.com");
        type(register, R.id.password, "farah123");
        type(register, R.id.repeat_password, "farah123");
        type(register, R.id.name, "Farah Nadir");
        type(register, R.id.company, "Adatum");
        clickButton(register, register.getString(R.string.register));
        waitDialog(register.getString(R.string.register_needs_confirm));
        // A pause and resume while the confirmation is up must not show it a second time; exactly
        // one dialog stays visible.
        pauseAndResume(register);
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
        confirm();
        // Confirming the notice closes the register screen.
        assertTrue(register.isFinishing());

        // The home from the download is still usable for opening the login screen.
        Activity login = drawerButton(home, R.id.loginButton);
        clickText(login, login.getString(R.string.login_resend_activation));
        Activity resend = follow(login);
        type(resend, R.id.email, "farah@example.com");
        resend.findViewById(R.id.action_button).performClick();
        waitDialog(resend.getString(R.string.resend_activation_email_success));
        // Two mails: one sent at registration and one from the resend.
        assertEquals(2, backend.attendee("farah@example.com").get("activation_mails").getAsInt());
    }

    /** Logs Ana in on the login screen and takes the offered update: the update screen's controller. */
    static ActivityController<? extends Activity> logInAndUpdate(Activity login) throws Exception {
        type(login, R.id.email, "ana@example.com");
        type(login, R.id.password, "ana12345");
        clickText(login, login.getString(R.string.login));
        // The controller is returned so that the caller can later take the update screen through
        // pause, stop and destroy.
        ActivityController<? extends Activity> update = followController(login);
        assertEquals(EventUpdateActivity.class, update.get().getClass());
        clickText(update.get(), update.get().getString(R.string.update_event));
        return update;
    }

    @Test
    public void homeKeepsItsDrawerAfterAPauseAndASecondLoginOpensOneHome() throws Exception {
        Activity home = downloadEvent("Spring Tech Forum");
        pauseAndResume(home);
        ActivityController<? extends Activity> first = logInAndUpdate(drawerButton(home, R.id.loginButton));
        Activity account = myAccount(follow(first.get()));
        // The update screen is ended before logout, so that the second login runs without it.
        first.pause().stop().destroy(); // the system ends the finished update screen
        menu(account, R.id.action_logout);
        // Logout restarts the app from the splash screen.
        assertEquals(SplashActivity.class.getName(), nextStarted(account).getComponent().getClassName());

        // A fresh download and a second login.
        ActivityController<? extends Activity> second = logInAndUpdate(drawerButton(downloadEvent("Spring Tech Forum"), R.id.loginButton));
        assertEquals(HomeActivity.class, follow(second.get()).getClass());
        // After the one home, the update screen must have started nothing more: a single home.
        assertNull(shadowOf(second.get()).getNextStartedActivity());
    }

    @Test
    public void myAccountEditPasswordAndLogout() throws Exception {
        Activity home = loginAsAna();
        Activity account = myAccount(home);
        assertEquals(MyAccountActivity.class, account.getClass());
        menu(account, R.id.action_my_account_edit);
        Activity edit = follow(account);
        type(edit, R.id.title, "Chief Technology Officer");
        menu(edit, R.id.save);
        // The edit screen finishes only once the save has completed, so the backend check that
        // follows sees the new title.
        waitUntil("the profile saved", () -> edit.isFinishing());
        assertEquals("Chief Technology Officer", backend.attendee("a1").get("title").getAsString());

        menu(account, R.id.action_my_account_edit_password);
        Activity pw = follow(account);
        type(pw, R.id.password, "newpass99");
        type(pw, R.id.repeat_password, "newpass99");
        menu(pw, R.id.save);
        waitUntil("the password saved", () -> pw.isFinishing());
        assertEquals("newpass99", backend.attendee("a1").get("password").getAsString());

        menu(account, R.id.action_logout);
        assertEquals(SplashActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void matchesChosenInMyAccountListTheAttendeesOfferingThem() throws Exception {
        Activity home = loginAsAna();
        applyAppConfig();
        Activity account = myAccount(home);
        account.findViewById(R.id.editMatchSearchButton).performClick();
        Activity edit = follow(account);
        // Tapping the option toggles it in the match search choice.
        clickText(edit, "Hiring");
        menu(edit, R.id.save);
        waitUntil("the matches saved", () -> edit.isFinishing());
        // The backend holds the chosen match ids in exactly this JSON form and order.
        assertEquals("[\"m3\",\"m4\"]", backend.attendee("a1").get("match_search").toString());

        clickText(home, "Matches");
        Activity matches = follow(home);
        // The button lists the attendees who offer what Ana searches for.
        clickButton(matches, matches.getString(R.string.match_i_search_button));
        Activity list = follow(matches);
        waitUntil("Bruno and Diego listed", () -> texts(list).containsAll(Arrays.asList("Bruno Silva", "Diego Ruiz")));
        assertFalse(texts(list).contains("Elena Park"));    // she offers m44, not m4
    }

    @Test
    public void profilePhotoChosenFromTheGalleryIsSent() throws Exception {
        Activity account = myAccount(loginAsAna());
        menu(account, R.id.action_my_account_edit);
        Activity edit = follow(account);
        File image = new File(edit.getCacheDir(), "picked.png");
        // A real 40 by 30 PNG is written, so that the app has a decodable image to send.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", image);
        edit.findViewById(R.id.photo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first item of the photo source dialog leads to the gallery pick checked below.
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent pick = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked file is delivered as the gallery's result, by hand, since Robolectric runs no
        // gallery.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        menu(edit, R.id.save);
        waitUntil("the profile saved", edit::isFinishing);
        // The uploaded photo path names attendee a1.
        assertTrue(backend.attendee("a1").get("photo").toString().contains("/files/upload/attendee-a1-"));
    }

    /** LinkedIn is not rebuilt: the app's calls to its hosts go to the LinkedIn stand-in of the replacement backend. */
    @Implements(AbstractHttpClient.class)
    public static class ShadowLinkedinRoute {
        /**
         * Static because Robolectric builds the shadow instances itself; the test sets it before
         * the app's first LinkedIn call.
         */
        static int port;
        @RealObject AbstractHttpClient real;

        @Implementation
        protected CloseableHttpResponse doExecute(HttpHost target, HttpRequest request, HttpContext context) throws IOException {
            // Only hosts ending in linkedin.com are rerouted, to plain HTTP on loopback; all other
            // requests keep their target.
            if (target.getHostName().endsWith("linkedin.com")) target = new HttpHost("127.0.0.1", port, "http");
            // The reflector's @Direct call runs the real doExecute, skipping this shadow, so the
            // rerouted request does not come back here.
            return reflector(Client.class, real).doExecute(target, request, context);
        }

        @ForType(AbstractHttpClient.class)
        interface Client {
            @Direct CloseableHttpResponse doExecute(HttpHost target, HttpRequest request, HttpContext context);
        }
    }

    @Test
    @Config(shadows = ShadowLinkedinRoute.class)
    public void signInThroughLinkedin() throws Exception {
        ShadowLinkedinRoute.port = Uri.parse(backend.baseUrl()).getPort();
        Activity home = downloadEvent("Spring Tech Forum");
        applyAppConfig();
        Activity login = drawerButton(home, R.id.loginButton);
        // The LinkedIn button is checked after applyAppConfig, since that is when the login screen
        // shows it.
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_linkedin_button).getVisibility());
        login.findViewById(R.id.login_linkedin_button).performClick();
        Activity other = follow(login);
        WebView web = (WebView) other.findViewById(R.id.webView);
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page, page.startsWith("https://www.linkedin.com/uas/oauth2/authorization?"));
        // The member signs in on LinkedIn's page, which redirects the web view back with a code.
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + page.substring(page.indexOf("/uas/")) + "&session_key=diego%40example.com").openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read and handed to
        // the web view.
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        // The redirect is passed to the web view's client as if the page itself had navigated
        // there.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, c.getHeaderField("Location"));
        waitUntil("the LinkedIn sign-in", other::isFinishing);
        // The sign-in screen's result reaches the login screen by hand, as in registration.
        shadowOf(login).receiveResult(other.getIntent(), shadowOf(other).getResultCode(), null);
        updateToHome(login);
        // The signed-in attendee is the one the backend matched to the given session key.
        assertEquals("a4", ValrerenContext.getInstance().getUserManager().getUser().getAttendee().id);
        // The backend logged the external account creation request.
        assertTrue(backend.requests().contains("POST /api/attendee/create-external"));
    }
}
