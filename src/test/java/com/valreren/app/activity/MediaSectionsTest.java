/*
 * Opens the media sections of the event's home and follows each one to its final target. The
 * targets are downloaded files, video URIs, WebView content, map markers, external intents and
 * shared images. Lists are first awaited, then narrowed through the tag filter and opened. The
 * test checks the intent started or the content loaded, which it reads through Robolectric
 * shadows.
 */
package com.valreren.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.VideoView;
import android.support.v4.view.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import com.valreren.app.AppTestBase;
import com.valreren.app.R;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Documents, videos, pages, social media, maps and gallery, each opened from the event's home. */
public class MediaSectionsTest extends AppTestBase {

    @Test
    public void documentsFilterByTagDownloadAndOpen() throws Exception {
        Activity list = openSection("Documents");
        waitUntil("the documents", () -> findText(list, "Venue guide") != null);
        // Opening the filter and choosing Technology keeps Keynote slides and hides Venue guide.
        clickText(list, list.getString(R.string.filter_tags_title));
        clickText(list, "Technology");
        assertTrue(texts(list).contains("Keynote slides"));
        assertFalse(texts(list).contains("Venue guide"));

        clickText(list, "Keynote slides");
        Activity detail = follow(list);
        // Downloading the document hands it to a viewer through an ACTION_VIEW intent with the PDF
        // type.
        clickText(detail, detail.getString(R.string.download));
        Intent open = nextStarted(detail);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        // ISO-8859-1 maps each byte to one character, so the binary PDF reads without decoding
        // errors.
        String body = new String(Files.readAllBytes(new File(open.getData().getPath()).toPath()), "ISO-8859-1");
        // The body is the failure message; the file must start with the PDF header and contain the
        // document's file name.
        assertTrue(body, body.startsWith("%PDF") && body.contains("e1-keynote.pdf"));
    }

    @Test
    public void videosFilterByTagAndPlay() throws Exception {
        Activity list = openSection("Videos");
        waitUntil("the videos", () -> findText(list, "Interview with the speakers") != null);
        clickText(list, list.getString(R.string.filter_tags_title));
        clickText(list, "Social");
        // The Social filter hides the interview, while the highlights video stays listed.
        assertFalse(texts(list).contains("Interview with the speakers"));
        clickText(list, "Highlights of last edition");
        VideoView video = (VideoView) follow(list).findViewById(R.id.video);
        // The video view plays the file served from the backend's video folder.
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/files/video/e1-highlights.mp4"));
    }

    @Test
    public void infoPagesShowTheirHtmlOrOpenTheirUrl() throws Exception {
        Activity list = openSection("Information");
        waitUntil("the pages", () -> findText(list, "Travel") != null);
        clickText(list, "Travel");
        // A page with a URL goes through one more screen before the browser, hence the two
        // follows.
        Activity browser = follow(follow(list));
        assertTrue(shadowOf(find(browser, WebView.class)).getLastLoadedUrl().endsWith("/files/web/e1-travel.html"));

        clickText(list, list.getString(R.string.filter_tags_title));
        clickText(list, "Social");
        assertFalse(texts(list).contains("Travel"));
        clickText(list, "Wi-Fi and access");
        // A page with HTML content is loaded from data, not from a URL; html reads that data back.
        assertTrue(html(follow(list)).contains("event-guest"));

        Activity single = openSection("Wi-Fi and access");
        // A section that is a single page opens SinglePageActivity directly.
        assertEquals(SinglePageActivity.class, single.getClass());
        assertTrue(html(single).contains("event-guest"));
    }

    @Test
    public void socialMediaAndLinkedItemsOpenTheirTargets() throws Exception {
        Activity list = openSection("Social media");
        waitUntil("the social media", () -> findText(list, "Follow the hashtag") != null);
        clickText(list, "Follow the hashtag");
        Activity browser = follow(list);
        assertEquals(EmbedBrowserActivity.class, browser.getClass());
        // A social media item opens its URL inside EmbedBrowserActivity.
        assertEquals("http://twitter.com/search?q=%23springforum", shadowOf(find(browser, WebView.class)).getLastLoadedUrl());

        // A linked item opens the agenda item it points to, passing its id as the extra.
        Intent keynote = nextStarted(openSection("Keynote"));
        assertEquals(AgendaDetailActivity.class.getName(), keynote.getComponent().getClassName());
        assertEquals("e1-ag1", keynote.getStringExtra("id"));

        Activity detail = follow(openSection("Follow us"));
        assertEquals(SocialMediaDetailActivity.class, detail.getClass());
        // The social media detail starts an intent whose data is the item's URL.
        assertEquals("http://twitter.com/search?q=%23springforum", nextStarted(detail).getDataString());
    }

    @Test
    public void mapsShowAMarkerOrTheirImage() throws Exception {
        Activity list = openSection("Maps");
        waitUntil("the maps", () -> findText(list, "Workshop room B") != null);
        clickText(list, "Main hall");
        FragmentActivity detail = (FragmentActivity) follow(list);
        SupportMapFragment map = (SupportMapFragment) detail.getSupportFragmentManager().findFragmentById(R.id.detail_fragment)
                .getChildFragmentManager().findFragmentById(R.id.map);
        // The markers are read from the map that the map fragment hands out.
        GoogleMap googleMap = map.getMap();
        Marker marker = googleMap.getMarkers().get(0);
        assertEquals("Main hall", marker.getTitle());
        assertEquals(Arrays.asList("Opening keynote", "Acme Cloud"),    // not what lies on e1-map12
                AgendaTest.shown(detail, Arrays.asList("Opening keynote", "Cloud workshop", "Initech", "Acme Cloud", "Globex")));
        // The marker sits at the map's coordinates, compared with a tolerance of 1e-9.
        assertEquals(40.4168, marker.getPosition().latitude, 1e-9);
        assertEquals(-3.7038, marker.getPosition().longitude, 1e-9);
        // The marker click listener is called directly; it starts an intent whose data ends with
        // the address in parentheses.
        googleMap.getOnMarkerClickListener().onMarkerClick(marker);
        assertTrue(nextStarted(detail).getDataString().endsWith("(Plaza Mayor 1, Madrid)"));

        clickText(list, "Exhibition floor plan");
        Activity plan = follow(list);
        ImageView image = (ImageView) plan.findViewById(R.id.image);
        // The image map loads asynchronously, so the test waits until the view is visible and has
        // a drawable.
        waitUntil("the map image", () -> image.getVisibility() == View.VISIBLE && image.getDrawable() != null);
        image.performClick();
        // Tapping the image opens a viewer whose url extra points at the map's image file.
        assertTrue(nextStarted(plan).getStringExtra("url").endsWith("/files/img/e1-map3.png"));
    }

    @Test
    public void galleryPagesOpensFullImageAndShares() throws Exception {
        FragmentActivity gallery = (FragmentActivity) openSection("Gallery");
        GridView grid = (GridView) gallery.findViewById(R.id.imagesGrid);
        // The grid first holds one page of 25 images; selecting position 20 near its end loads the
        // next page, bringing the count to 30.
        waitUntil("the first page", () -> grid.getCount() == 25);
        grid.setSelection(20);
        waitUntil("the next page", () -> grid.getCount() == 30);
        // Position 27 is zero-based, so it is the 28th photo, and the pager opens on that same
        // index.
        grid.performItemClick(null, 27, 27);
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.imagesPager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(27, pager.getCurrentItem());
        // The pager keeps only some pages as children, so each child is searched for the page that
        // shows Photo 28; the wait ends when its loading view is gone.
        waitUntil("the full image of Photo 28", () -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                if (findText(page, "Photo 28") != null) return page.findViewById(R.id.loading).getVisibility() == View.GONE;
            }
            return false;
        });
        assertTrue(shadowOf(gallery).clickMenuItem(R.id.menu_item_share));
        // The share action starts a chooser, and the actual ACTION_SEND intent travels inside it
        // as EXTRA_INTENT.
        Intent share = nextStarted(gallery).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream is a non-empty copy of the photo in the tmp folder.
        assertTrue(stream.toString(), stream.getPath().endsWith("/tmp/e1-gal28.jpg") && new File(stream.getPath()).length() > 0);
    }

    @Test
    public void userCustomPropertiesShowTheBadgeQrAndTheProfileLink() throws Exception {
        // The sections below need a logged-in user; the base class's home field is replaced by the
        // home screen reached after login.
        home = AccountTest.loginAsAna();
        ImageView qr = (ImageView) openSection("My badge").findViewById(R.id.qrImageView);
        // The badge QR code is rendered as a bitmap 100 pixels wide.
        assertEquals(100, ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth());
        Activity profile = openSection("My profile page");
        String link = backend.baseUrl() + "/files/web/profile-a1.html";
        clickText(profile, link);
        assertEquals(link, nextStarted(profile).getDataString());
    }

    static String html(Activity a) {
        // Returns the HTML passed to loadDataWithBaseURL on the activity's first WebView, not a
        // URL it loaded.
        return shadowOf(find(a, WebView.class)).getLastLoadDataWithBaseURL().data;
    }

}
