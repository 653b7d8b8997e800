package com.valreren.app.activity;

import android.app.Activity;
import android.content.Intent;

import com.valreren.app.AppTestBase;
import com.valreren.app.R;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Documents, videos, pages, social media, maps and gallery, each opened from the event's home. */
public class MediaSectionsTest extends AppTestBase {

    /** Opens a section from the home dashboard of the downloaded event. */
    static Activity openSection(String title) throws Exception {
        Activity home = downloadEvent("Spring Tech Forum");
        waitUntil(title + " on the dashboard", () -> findText(home, title) != null);
        clickText(home, title);
        return follow(home);
    }

    @Test
    public void documentsFilterByTagDownloadAndOpen() throws Exception {
        Activity list = openSection("Documents");
        waitUntil("the documents", () -> findText(list, "Venue guide") != null);
        clickText(list, list.getString(R.string.filter_tags_title));
        clickText(list, "Technology");
        assertTrue(texts(list).contains("Keynote slides"));
        assertFalse(texts(list).contains("Venue guide"));

        clickText(list, "Keynote slides");
        Activity detail = follow(list);
        clickText(detail, detail.getString(R.string.download));
        Intent open = nextStarted(detail);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        String body = new String(Files.readAllBytes(new File(open.getData().getPath()).toPath()), "ISO-8859-1");
        assertTrue(body, body.startsWith("%PDF") && body.contains("e1-keynote.pdf"));
    }

    static Intent nextStarted(Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        waitUntil("an intent from " + from.getClass().getSimpleName(), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }
}
