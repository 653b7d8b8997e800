package com.valreren.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.valreren.app.AppTestBase;
import com.valreren.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Questions to speakers, the comments wall and its photos, private messages. */
public class ConversationsTest extends AppTestBase {

    /** Opens a section of the home dashboard (or any row/link showing this text). */
    static Activity open(Activity from, String text) throws Exception {
        waitUntil("\"" + text + "\" shown", () -> findText(from, text) != null);
        clickText(from, text);
        return follow(from);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Waits for an alert dialog, returns its message and confirms it. */
    static String confirmAlert() throws Exception {
        waitUntil("an alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = String.valueOf(shadowOf(dialog).getMessage());
        ShadowAlertDialog.reset();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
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
        assertTrue(texts(detail).toString(), texts(detail).contains("Bruno Silva"));

        clickText(questions, questions.getString(R.string.send_question));
        Activity send = follow(questions);
        type(send, R.id.name, "Carla");
        type(send, R.id.question, "Is the keynote recorded?");
        clickText(send, send.getString(R.string.send_question));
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
        waitUntil("the question sent", select::isFinishing);
        shadowOf(sendAll).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("Your question has been sent to the speakers", confirmAlert());
    }
}
