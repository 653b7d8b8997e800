/*
 * Opens sections of the event's home through openSection from AppTestBase and checks what each
 * section type renders. Generic lists open every item type, and a section with a single item opens
 * that item's screen directly. Web sections load a local page with a query that hides the header.
 * Developer settings appear once debug mode is switched on in the manifest metadata.
 */
package com.valreren.app.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.SupportMapFragment;
import com.valreren.app.AppTestBase;
import com.valreren.app.R;

import org.robolectric.RuntimeEnvironment;
import org.junit.Test;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Generic sections, groups in categories, communications, user custom properties and web sections, from the event's home. */
public class GenericSectionsTest extends AppTestBase {

    @Test
    public void genericItemsOfEveryType() throws Exception {
        // Places is a generic list holding one item of each type, and each item is opened from it
        // in turn.
        Activity list = openSection("Places");
        assertTrue(texts(open(list, "The venue")).contains("A renovated market hall in the old town."));
        assertTrue(texts(open(list, "Useful documents")).contains("Venue guide"));
        assertTrue(texts(open(list, "Video corner")).contains("Interview with the speakers"));
        Activity link = open(list, "City guide");
        // A link item starts an activity whose extra points at the page stored under the backend's
        // files.
        assertTrue(nextStarted(link).getStringExtra("com.valreren.app.activity").endsWith("/files/web/e1-city.html"));
        FragmentActivity place = (FragmentActivity) open(list, "Museum of the city");
        // The map sits in a child fragment inside the detail fragment, so two fragment managers
        // are searched in turn.
        SupportMapFragment map = (SupportMapFragment) place.getSupportFragmentManager().findFragmentById(R.id.detail_fragment)
                .getChildFragmentManager().findFragmentById(R.id.photoContainer);
        // The first marker carries the place's latitude, compared with a tolerance of 1e-9.
        assertEquals(40.4155, map.getMap().getMarkers().get(0).getPosition().latitude, 1e-9);

        // A section whose name matches a single item opens that item with
        // GenericItemSingleActivity instead of a list.
        Activity single = openSection("The venue");
        assertEquals(GenericItemSingleActivity.class, single.getClass());
        assertTrue(texts(single).contains("A renovated market hall in the old town."));
    }

    @Test
    public void groupInCategoriesOpensTheCategorysList() throws Exception {
        Activity groups = openSection("Library");
        assertEquals(GroupInCategoriesActivity.class, groups.getClass());
        Activity slides = open(groups, "Slides");
        waitUntil("the slides", () -> findText(slides, "Keynote slides") != null);
        // Only the chosen category's items are listed, so a document of another category must be
        // absent.
        assertFalse(texts(slides).contains("Venue guide"));
    }

    @Test
    public void communicationsListAndDetail() throws Exception {
        Activity list = openSection("Press room");
        clickText(list, "Releases");
        Activity detail = open(list, "Programme announced");
        assertEquals(CommunicationDetailActivity.class, detail.getClass());
        assertTrue(texts(detail).contains("The full programme is online."));
    }

    @Test
    public void webSectionsLoadTheirPageWithoutHeader() throws Exception {
        // Each pair holds a section title and the base name of the page it must load.
        for (String[] web : new String[][]{{"Live poll", "e1-poll"}, {"Quiz", "e1-quiz"}, {"Challenge", "e1-challenge"}}) {
            WebView view = find(openSection(web[0]), WebView.class);
            waitUntil(web[0] + " loaded", () -> shadowOf(view).getLastLoadedUrl() != null);
            // Web sections add hide_header=1 to their page URL.
            assertTrue(shadowOf(view).getLastLoadedUrl().endsWith("/files/web/" + web[1] + ".html?hide_header=1"));
        }
    }

    @Test
    public void developerSettingsOpenInDebugMode() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // The debug flag in the metadata is what makes the developer settings section appear.
        info.applicationInfo.metaData.putBoolean("com.valreren.app.CONFIG_DEBUG", true);
        Activity dev = openSection(app.getString(R.string.dev_settings));
        assertEquals(com.valreren.app.activity.debug.DevSettingsActivity.class, dev.getClass());
    }
}
