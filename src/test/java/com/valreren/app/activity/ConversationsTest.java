/*
 * Tests the conversation features of a downloaded event: questions to session speakers, the
 * comments wall with photo posts and later refreshes, the gallery of wall images, and private
 * messages between attendees. The tests act on the UI through Robolectric and AppTestBase helpers.
 * They check results on screen or through the test backend's HTTP API. A second attendee is played
 * by callAs, which takes a password-grant token and posts straight to that API, so no second app
 * is needed. Many steps use waitUntil because the app's network replies arrive asynchronously.
 */
package com.valreren.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.valreren.app.AppTestBase;
import com.valreren.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Questions to speakers, the comments wall and its photos, private messages. */
public class ConversationsTest extends AppTestBase {

    /** Taps the button that shows this text. */
    static void press(Activity activity, String text) {
        // Searches the activity's whole window. On failure the message lists every text on screen,
        // to show what was there instead.
        View b = button(activity.getWindow().getDecorView(), text);
        if (b == null) throw new AssertionError("no button \"" + text + "\" in " + texts(activity));
        b.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View button(View v, String text) {
        // Only shown Buttons count, so a hidden button with the same label is skipped. The search
        // is depth-first, and the first match in child order wins.
        if (v instanceof Button && v.isShown() && text.equals(((Button) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = button(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Logs in where the app asks for it (the private Messages section): after the event's update, Messages opens. */
    static Activity logIn(Activity home, String email, String password) throws Exception {
        // Opening Messages without a session leads to the login screen, which follow returns.
        Activity login = follow(open(home, "Messages"));
        assertEquals(LoginActivity.class, login.getClass());
        type(login, R.id.email, email);
        type(login, R.id.password, password);
        press(login, login.getString(R.string.login));
        // After login the event is updated and the app continues to Messages rather than the
        // dashboard.
        Activity messages = updateToHome(login);
        assertEquals(MessagesThreadListActivity.class, messages.getClass());
        return messages;
    }

    /** Whether the wall's list holds a comment with this text, shown or scrolled away. */
    static boolean listed(Activity wall, String body) {
        // Reads the adapter rather than the visible rows, so comments scrolled out of view still
        // count. Each item is cast to Comment to compare its body.
        android.widget.Adapter a = ((android.widget.ListView) wall.findViewById(R.id.comments_list)).getAdapter();
        for (int i = 0; i < a.getCount(); i++) if (body.equals(((com.valreren.app.model.Comment) a.getItem(i)).body)) return true;
        return false;
    }

    /** The badge shown after a section's name on the dashboard. */
    static String badge(Activity home, String section) {
        List<String> t = texts(home);
        // The badge is the text right after the section's name. The result is null when the name
        // is missing or is the last text. For example, texts ending "Comments wall", "3" give "3".
        return t.indexOf(section) < 0 || t.indexOf(section) + 1 >= t.size() ? null : t.get(t.indexOf(section) + 1);
    }

    /** Another attendee's own client: a password-grant token, then one API call. */
    String callAs(String email, String password, String path, String... params) throws Exception {
        // The token endpoint answers with JSON, and only its access_token field is kept and sent
        // as a bearer token.
        String token = post("/oauth/v2/token", null, "grant_type", "password", "username", email, "password", password,
                "client_id", "valreren-replacement-client", "client_secret", "valreren-replacement-secret");
        token = new com.google.gson.JsonParser().parse(token).getAsJsonObject().get("access_token").getAsString();
        return post(path, token, params);
    }

    String post(String path, String token, String... params) throws Exception {
        StringBuilder body = new StringBuilder();
        // The params must be name-value pairs, so their count is even. Each pair is URL-encoded
        // and joined with "&", so "a","b","c","d" becomes a=b&c=d.
        for (int i = 0; i < params.length; i += 2)
            body.append(i == 0 ? "" : "&").append(URLEncoder.encode(params[i], "UTF-8")).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        // Enabling output lets the encoded pairs be written as the request body.
        c.setDoOutput(true);
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next returns the whole
            // response body. An error status makes getInputStream throw, which fails the test.
            return in.useDelimiter("\\A").next();
        }
    }

    /** Waits for an alert dialog, returns its message and confirms it. */
    static String confirmAlert() throws Exception {
        // Progress dialogs are excluded because the app shows one while sending, before its alert.
        waitUntil("an alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = String.valueOf(shadowOf(dialog).getMessage());
        // Resetting clears the record of the latest dialog before confirming. This way the next
        // confirmAlert waits for a new alert instead of returning this one again.
        ShadowAlertDialog.reset();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the click's work run, such as finishing the screen behind the alert.
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    @Test
    public void questionsToSpeakers() throws Exception {
        Activity home = downloadEvent("Spring Tech Forum");
        Activity sessions = open(home, "Ask the speakers");
        assertEquals(QuestionsToSpeakersActivity.class, sessions.getClass());
        assertTrue(texts(sessions).contains("Design panel"));

        Activity questions = open(sessions, "Opening keynote");
        Activity detail = open(questions, "Which cloud regions will you cover?");
        // A question's detail shows who asked it.
        assertTrue(texts(detail).toString(), texts(detail).contains("Bruno Silva"));

        clickText(questions, questions.getString(R.string.send_question));
        Activity send = follow(questions);
        type(send, R.id.name, "Carla");
        type(send, R.id.question, "Is the keynote recorded?");
        clickText(send, send.getString(R.string.send_question));
        // A session with one speaker sends straight to that speaker, and the form finishes once
        // the alert is confirmed.
        assertEquals("Your question has been sent to Laura Vidal", confirmAlert());
        assertTrue(send.isFinishing());

        // A session with two speakers: its empty list opens the form, "all speakers" leads to the selection.
        Activity panel = open(sessions, "Design panel");
        Activity sendAll = follow(panel);
        type(sendAll, R.id.name, "Carla");
        type(sendAll, R.id.question, "How do you pick colours?");
        clickText(sendAll, sendAll.getString(R.string.send_question));
        Activity select = follow(sendAll);
        assertEquals(AgendaQuestionsSelectSpeakerActivity.class, select.getClass());
        clickText(select, select.getString(R.string.to_all_speakers));
        confirmAlert();
        // The selection screen finishes after the alert. Its result is then handed to the form by
        // hand with receiveResult, which leads the form to its own confirmation.
        waitUntil("the question sent", select::isFinishing);
        shadowOf(sendAll).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("Your question has been sent to the speakers", confirmAlert());
    }

    @Test
    public void commentsWall() throws Exception {
        // The wall needs a logged-in attendee. The badge is polled until the unread count reaches
        // 3.
        Activity home = AgendaTest.login(downloadEvent("Spring Tech Forum"), "ana@example.com", "ana12345");
        waitUntil("the unread comments on the section", () -> "3".equals(badge(home, "Comments wall")));
        Activity channels = open(home, "Comments wall");
        Activity wall = open(channels, "General");
        assertEquals(CommentsWallActivity.class, wall.getClass());
        waitUntil("the channel's comments", () -> listed(wall, "Where is room B?"));
        // The channel shows only its own comments, so a comment that does not belong to it stays
        // out.
        assertTrue(!listed(wall, "Will the slides be shared?"));

        type(wall, R.id.comment_text, "See you at lunch");
        press(wall, wall.getString(R.string.comments_wall_send));
        waitUntil("the posted comment", () -> listed(wall, "See you at lunch"));

        // A photo picked from the gallery, captioned, then sent.
        press(wall, wall.getString(R.string.comments_wall_photo));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult pick = shadowOf(wall).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A small PNG is written to the cache directory so the returned uri points at a real,
        // readable image.
        File photo = new File(wall.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(wall).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Activity caption = follow(wall);
        type(caption, R.id.commentTextView, "The stage");
        press(caption, caption.getString(R.string.ok));
        // The caption screen's result is handed back to the wall by hand. Sending then posts the
        // photo with its caption.
        shadowOf(wall).receiveResult(caption.getIntent(), shadowOf(caption).getResultCode(), shadowOf(caption).getResultIntent());
        press(wall, wall.getString(R.string.comments_wall_send));
        waitUntil("the photo comment", () -> listed(wall, "The stage"));
        // Reading the channel's images as the other attendee shows the photo reached the backend
        // with its caption.
        assertTrue(callAs("bruno@example.com", "bruno12345", "/api/comment/ev1/images", "thread_id", "e1-ch1").contains("The stage"));

        // Another attendee's comment arrives with the next poll.
        Thread.sleep(1100);
        callAs("bruno@example.com", "bruno12345", "/api/comment/ev1/create", "thread_id", "e1-ch1", "comment[body]", "Lunch is served");
        // Advances the main looper's clock by 31 seconds so tasks scheduled within that time run
        // at once, including the poll that fetches the new comment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        waitUntil("the new comment", () -> listed(wall, "Lunch is served"));

        // A session's comments, from its detail.
        Activity session = open(open(home, "Agenda"), "Opening keynote");
        Activity sessionWall = open(session, session.getString(R.string.comments_wall));
        waitUntil("the session's comments", () -> listed(sessionWall, "Inspiring talk."));
        // A session's wall shows that session's comments and not the General channel's.
        assertTrue(!listed(sessionWall, "Where is room B?"));
    }

    @Test
    public void galleryOfCommentImages() throws Exception {
        Activity home = downloadEvent("Spring Tech Forum");
        Activity gallery = open(home, "Wall photos");
        assertEquals(com.valreren.app.activity.commentwall.GalleryCommentsActivity.class, gallery.getClass());
        android.widget.GridView grid = (android.widget.GridView) gallery.findViewById(R.id.imagesGrid);
        // This event's wall has exactly one photo, so the grid is ready once its adapter counts
        // one.
        waitUntil("the wall's photos", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        grid.performItemClick(null, 0, 0);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) gallery.findViewById(R.id.imagesPager);
        // Tapping the grid opens a pager, and the full image is loaded once the first page's
        // loading view is gone.
        waitUntil("the full image", () -> pager.getChildCount() > 0 && pager.getChildAt(0).findViewById(R.id.loading).getVisibility() == View.GONE);
        assertTrue(shadowOf(gallery).clickMenuItem(R.id.menu_item_share));
        // Sharing starts a chooser whose EXTRA_INTENT holds the send intent, and that intent
        // carries the image's stream uri.
        Uri stream = ((Intent) nextStarted(gallery).getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.toString(), new File(stream.getPath()).length() > 0); // the file that the share wrote
    }

    @Test
    public void privateMessages() throws Exception {
        Activity home = downloadEvent("Spring Tech Forum");
        Activity inbox = logIn(home, "ana@example.com", "ana12345");
        Activity thread = open(inbox, "Coffee at the break?");
        // The thread's title names the other participant.
        assertEquals("Bruno Silva", thread.getTitle().toString()); // the other person of a thread that Bruno began
        // Opening the thread marks it read, and this is checked through the API because no screen
        // shows the flag. The match depends on the exact field order and spacing of the JSON.
        waitUntil("the thread marked read", () -> callAs("ana@example.com", "ana12345", "/api/message/threads").contains("\"length\":2,\"is_read\":true"));
        assertTrue(texts(thread).contains("I will wait by the main stage."));

        type(thread, R.id.new_message_text_edit, "Great, see you there");
        thread.findViewById(R.id.new_message_button).performClick();
        waitUntil("the reply shown", () -> findText(thread, "Great, see you there") != null);
        // The reply is read back as the other attendee to prove it reached the backend.
        assertTrue(callAs("bruno@example.com", "bruno12345", "/api/message/threads").contains("Great, see you there"));

        // A new thread to an attendee, from the attendee's profile.
        Activity attendees = open(home, "Attendees");
        Activity profile = open(attendees, "Bruno Silva");
        clickText(profile, profile.getString(R.string.message_send));
        Activity create = follow(profile);
        type(create, R.id.subject, "Slides");
        type(create, R.id.body, "Could you share your slides?");
        create.findViewById(R.id.send_button).performClick();
        // The form finishes only after sending, so its finishing marks the message as sent.
        waitUntil("the message sent", create::isFinishing);
        assertTrue(callAs("bruno@example.com", "bruno12345", "/api/message/threads").contains("Could you share your slides?"));
    }
}
