/*
 * Shows one image full-screen with pinch zoom, plus an optional date and a caption with tappable
 * links, all taken from the launching intent. onCreate reads the URL and a loading method and
 * wraps the ImageView in a PhotoViewAttacher. It then loads the image either through a freshly
 * built Picasso instance or through ImageDownloader, which gets the current event's show-image
 * config. Both loaders call the attacher's update() once the bitmap arrives, because the attacher
 * fits its zoom to whatever drawable is set at that moment. The action-bar home button just goes
 * back.
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.util.Linkify;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.helper.DateHelper;
import com.valreren.app.utils.ImageDownloader;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;
import java.util.Date;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ShowImageActivity extends ActionBarActivity {

    /**
     * Intent extra keys. Any METHOD value other than METHOD_PICASSO, including the default 0 when
     * the extra is absent, uses ImageDownloader.
     */
    public static final String URL = "url";
    public static final String METHOD = "com.valreren.app.activity.METHOD";
    public static final int METHOD_PICASSO = 1;
    ValrerenContext valrerenContext = ValrerenContext.getInstance();
    ImageView imageView;
    Picasso picasso;

    public static final String EXTRA_TIMESTAMP = "com.valreren.app.activity.ShowImageActivity.EXTRA_TIMESTAMP";
    public static final String EXTRA_TEXT = "com.valreren.app.activity.ShowImageActivity.EXTRA_TEXT";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_show_image);

        final String url = getIntent().getStringExtra(URL);
        final int method = getIntent().getIntExtra(METHOD, 0);
        imageView = (ImageView) findViewById(R.id.image);

        // The attacher is created before the image loads, so it has to be refreshed with update()
        // whenever the drawable changes.
        final PhotoViewAttacher mAttacher = new PhotoViewAttacher(imageView);

        TextView dateTexView = (TextView) findViewById(R.id.date);

        // A missing extra reads as 0, which means "no date" and leaves the date view at its layout
        // visibility.
        long timestamp = getIntent().getLongExtra(EXTRA_TIMESTAMP, 0);
        if (timestamp != 0) {
            dateTexView.setVisibility(View.VISIBLE);
            Date date = new Date(timestamp);
            dateTexView.setText(DateHelper.formatDate(this, date, "MMMM dd, y kk:mm", false));
        }

        TextView textView = (TextView) findViewById(R.id.text);
        final String text = getIntent().getStringExtra(EXTRA_TEXT);
        // A null or empty caption keeps the text view hidden. Otherwise URLs, emails, phone
        // numbers and addresses in the caption become tappable.
        if (text != null && !text.equals("")) {
            textView.setText(text);
            Linkify.addLinks(textView, Linkify.ALL);
            textView.setVisibility(View.VISIBLE);
        }

        switch (method) {
            case METHOD_PICASSO:
                Picasso.Builder builder = new Picasso.Builder(this);
                // canHandleRequest always returns false, so this handler never takes a request and
                // Picasso's built-in handlers serve the URL.
                builder.addRequestHandler(new RequestHandler() {

                    @Override
                    public boolean canHandleRequest(Request data) {
                        return false;
                    }

                    @Override
                    public Result load(Request request, int networkPolicy) throws IOException {
                        return null;
                    }
                });

                picasso = builder.build();
                picasso.load(url).placeholder(R.drawable.ic_no_image).into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        mAttacher.update();
                    }

                    @Override
                    public void onError() {

                    }
                });
                break;
            default:
                ImageDownloader imageDownloader = new ImageDownloader();
                imageDownloader.download(
                        url,
                        imageView,
                        valrerenContext.getCurrentAppEvent(),
                        valrerenContext.getPhotoManager().getShowImageConfig(),
                        new Runnable() {
                            @Override
                            public void run() {
                                mAttacher.update();
                            }
                        });
                break;


        }

        // This runs right after the asynchronous load starts, so it fits the placeholder or
        // whatever drawable is present now. The callbacks above refresh the attacher again once
        // the real image is in place.
        mAttacher.update();
    }

    @Override
    protected void onDestroy() {
        if (picasso != null) {
            picasso.shutdown();
            picasso = null;
        }
        super.onDestroy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow behaves exactly like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }



}
